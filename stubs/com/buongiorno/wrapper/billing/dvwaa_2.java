// Stand-in for the outside com.buongiorno.wrapper billing library, which no registry serves: the
// billing service. Billing and sign-in are not rebuilt: sign-in finds no account, the products of
// a package come from sku_details.json beside this file, purchases are kept in memory (none
// unless added) and nothing is ever paid.
package com.buongiorno.wrapper.billing;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class dvwaa_2 {

    private static final String TAG = dvwaa_2.class.getSimpleName();

    /**
     * What setInfo gave, for BillingActivity_.
     */
    public static String packageName;
    public static String productId;
    public static String productType;

    /**
     * Purchases by package name.
     */
    public static final Map<String, List<SkuDetail>> purchases = new HashMap<>();

    public static void doAuthActions(Activity activity) {
        Log.d(TAG, "doAuthActions: no account is signed in");
    }

    public static void setInfo(int mode, String packageName, String productId, String productType, String developerPayload) {
        dvwaa_2.packageName = packageName;
        dvwaa_2.productId = productId;
        dvwaa_2.productType = productType;
    }

    public static ArrayList<SkuDetail> getSkuDetails(String packageName) {
        ArrayList<SkuDetail> skuDetails = new ArrayList<>();
        try (InputStream is = dvwaa_2.class.getResourceAsStream("sku_details.json")) {
            JSONArray products = new JSONObject(new Scanner(is, "UTF-8").useDelimiter("\\A").next())
                    .optJSONArray(packageName);
            for (int i = 0; products != null && i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                skuDetails.add(new SkuDetail(product.getString("productId"), product.getString("type"),
                        product.getString("title")));
            }
        } catch (JSONException | IOException e) {
            throw new IllegalStateException("sku_details.json", e);
        }
        return skuDetails;
    }

    public static synchronized ArrayList<SkuDetail> getPurchases(String packageName) {
        List<SkuDetail> list = purchases.get(packageName);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public static synchronized boolean consumePurchase(String packageName, String productId) {
        List<SkuDetail> list = purchases.get(packageName);
        return list != null && list.removeIf(purchase -> purchase.productId.equals(productId));
    }

    public static void manageSubscriptions(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://play.google.com/store/account/subscriptions?package=" + activity.getPackageName())));
    }
}
