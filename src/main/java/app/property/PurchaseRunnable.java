/*
 * Runs on the background thread started by launchPurchaseFlowWithPayload. It uses the local
 * purchase table to decide between clearing a leftover purchase and starting a new one. Leftover
 * purchases are consumed through the helper. Otherwise a new payload is generated, and the service
 * launches the purchase with request code 10001 and the helper's finish callback.
 */
package app.property;

import android.app.Activity;

import java.util.UUID;

class PurchaseRunnable
    implements Runnable
{

    final Activity activity;
    final PurchaseHelper helper;
    final ValuationSection product;
    private static final byte ENCODED_BYTES[] = {
        41, 75, 124, -16, -4, 14, -14, 1
    };
    private static int retryCount;

    PurchaseRunnable(PurchaseHelper purchaseHelper, Activity activity, ValuationSection section)
    {
        helper = purchaseHelper;
        this.activity = activity;
        product = section;
    }

    @Override
    public void run()
    {
        int state = helper.getPurchaseState();
        // State 2 only consumes the leftover purchase. State 1 consumes it and then relaunches for
        // the current property.
        if(state == 2)
            helper.consumeCurrent();
        else
        if(state == 1)
            helper.consumeThenRelaunch(activity, true);
        else
        {
            Activity launchActivity = activity;
            String sku;
            if(BillingConfig.testMode.booleanValue())
                sku = "android.test.purchased";
            else
                sku = product.getKey();
            // The payload is the section's toString, a colon and a random UUID, so each launch
            // carries a distinct payload that replaces the one passed by the caller.
            helper.payload = (new StringBuilder()).append(product).append(":").append(UUID.randomUUID().toString()).toString();
            // ENCODED_BYTES[7] minus one is used as all three decodeString seeds.
            byte seed = (byte)(ENCODED_BYTES[7] - 1);
            helper.service.launchPurchase(launchActivity, sku, decodeString(seed, seed, seed).intern(), 10001, helper.purchaseFinishedCallback, helper.payload);
        }
    }

    /**
     * Produces lengthSeed*4+5 bytes, so a lengthSeed of 1 gives 9. The first byte is
     * valueSeed*2+105, and each later byte is the previous one minus ENCODED_BYTES[offset] plus
     * one, with offset starting at 4-4*offsetSeed.
     */
    private static String decodeString(byte lengthSeed, short offsetSeed, byte valueSeed)
    {
        int length = lengthSeed * 4 + 5;
        int index = 0;
        byte encoded[] = ENCODED_BYTES;
        int offset = 4 - offsetSeed * 4;
        int value = valueSeed * 2 + 105;
        byte out[] = new byte[length];
        if(encoded == null)
        {
            value = length + -offset + 1;
            offset++;
        }
        while(true)
        {
            out[index++] = (byte)value;
            if(index == length)
                return new String(out, 0);
            value = value + -encoded[offset] + 1;
            offset++;
        }
    }

    static 
    {
        retryCount = 50;
    }
}
