/* Stand-in for the billing SDK's result codes; the values are this stand-in's own. */
package cn.cmgame.billing.api;

public class BillingResult {

    public static final int SUCCESS = 1;
    public static final int FAILED = 2;
}
