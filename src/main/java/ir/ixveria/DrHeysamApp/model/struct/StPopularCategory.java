/*
 * A popular category entry holding a numeric id and its display text.
 */
package ir.ixveria.DrHeysamApp.model.struct;

public class StPopularCategory
{
    public int id;
    public String text;
}
