package ir.ixveria.DrHeysamApp.model.struct;

/**
 * A user's comment on a book: who wrote it, the text and the rate given with it.
 */
public class StComment
{
    public String name;
    public String text;
    public double rate;
}
