package obnotor.engine;

/** A dictionary that cannot be found, read or searched. */
public class SpellException extends Exception
{
    /**
     * Only the message is kept; there is no cause.
     */
    public SpellException(String message)
    {
        super(message);
    }
}
