/*
 * Server reply about a book purchase that carries only a status string.
 */
package ir.ixveria.DrHeysamApp.model.struct;

public class StPurchaseBookStatus
{
    public String status;
}
