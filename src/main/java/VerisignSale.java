/**
 * A sale ('S') on a credit card ('C'), as VerisignTransaction's constructor sets it up.
 * This is the class the server loads by name.
 */
public class VerisignSale extends VerisignTransaction {
}
