/*
 * Exception that carries a BillingResult. The constructors that take a code and a message wrap
 * them in a new BillingResult, and the exception's own message is copied from that result's
 * message.
 */
package app.property;

class IabException extends Exception
{

    private final BillingResult result;

    IabException(BillingResult billingResult)
    {
        this(billingResult, null);
    }

    IabException(int i, String s)
    {
        this(new BillingResult(i, s));
    }

    IabException(BillingResult billingResult, Exception exception)
    {
        super(billingResult.getMessage(), exception);
        result = billingResult;
    }

    IabException(int i, String s, Exception exception)
    {
        this(new BillingResult(i, s), exception);
    }

    BillingResult getResult()
    {
        return result;
    }
}
