package obnotor.util;

/**
 * Walks command line arguments: options with a value, then the rest.
 */
public class CLOptions
{
    String[] args_;
    String usage_;
    int pos_ = 0;
    String arg_;

    public CLOptions(String[] args, String usage)
    {
        args_ = args;
        usage_ = usage;
    }

    /** Whether arguments are left. */
    public boolean more() { return pos_ < args_.length; }

    /**
     * True, and the option and its value are consumed, when the current
     * argument is the given option; the value is then read with getArg().
     * An option without its value prints the usage and exits.
     */
    public boolean withArg(String option)
    {
        // The caller must check more() first, or this indexes past the arguments.
        if (!option.equals(args_[pos_])) return false;
        if (pos_ + 1 >= args_.length)
        {
            System.err.println("option " + option + " needs a value");
            System.err.println("usage:" + usage_);
            // A missing value ends the program with status 1 instead of throwing.
            System.exit(1);
        }
        arg_ = args_[pos_ + 1];
        // Consumes both the option and its value.
        pos_ += 2;
        return true;
    }

    /** The value of the option last matched by withArg. */
    public String getArg() { return arg_; }

    /** The current argument; moves on. */
    public String next() { return args_[pos_++]; }
}
