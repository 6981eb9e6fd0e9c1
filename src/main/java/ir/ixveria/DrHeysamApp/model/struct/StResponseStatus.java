/*
 * Generic server reply holding only an error flag; the password screens branch on it.
 */
package ir.ixveria.DrHeysamApp.model.struct;

public class StResponseStatus
{
    public boolean error;
}
