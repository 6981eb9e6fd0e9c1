/*
 * Server reply structure that carries nothing but an error flag.
 */
package ir.ixveria.DrHeysamApp.model.struct;

public class StVisitDownlaodBook
{
    public boolean error;
}
