/*
 * Equipment shop where bullet, food and gun are each unlocked with coins. pay asks
 * Global.mCoinManage to spend the price. On success it logs an analytics event, sets the item's
 * flag in Global.mVipManage through giveUserProduct, and redraws that row; on failure it opens the
 * buy popup. Each show method reads its flag: an unlocked item shows the opened text and hides its
 * button, otherwise the price is shown.
 */
package com.evmemex.game.menu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evmemex.captcomm.R;
import com.evmemex.game.Global;
import com.mobclick.android.MobclickAgent;

/*
* 装备道具栏
*
*/
public class ShopActivity extends Activity {
    /**
     * Prices are in coins, and the same constants feed both the price label and pay, so the shown
     * and charged amounts always match.
     */
    private static final int priceFood = 10;
    private static final int priceBullet = 15;
    private static final int priceGun = 25;

    /**
     * These codes only pick a branch in giveUserProduct.
     */
    private static final int PRODUCT_FOOD = 2;
    private static final int PRODUCT_BULLET = 1;
    private static final int PRODUCT_GUN = 3;
    private PopupWindow buyPopupWin = null;

    /**
     * Static so that pay can hand it to MobclickAgent; onCreate sets it, so it holds the most
     * recently created shop.
     */
    private static  Context context = null;

    private TextView textView = null;

    private void showGameInfo() {
        // 金币
        textView = (TextView) findViewById(R.id.ShopCoinNum);
        if (null != textView) {
            textView.setText(getString(R.string.coin_num) + Global.mCoinManage.getCoinNum());
        }
    }

    /**
     * Sets the item's flag, then redraws its row so the button hides at once. A code with no
     * matching case changes nothing.
     */
    private void giveUserProduct(int type) {
        switch (type) {
            case PRODUCT_FOOD:
                Global.mVipManage.openFoodFlag();
                showFood();
                break;

            case PRODUCT_BULLET:
                Global.mVipManage.openBulletFlag();
                showBullet();
                break;

            case PRODUCT_GUN:
                Global.mVipManage.openGunFlag();
                showGun();
                break;
        }
    }

    /**
     * The grant happens only when spendCoinNum succeeds. For example, buying the gun calls
     * spendCoinNum(25); if that returns false, nothing is unlocked and the buy popup opens
     * instead.
     */
    private void pay(String name, int price, int type) {
        if (Global.mCoinManage.spendCoinNum(price)) {
            showGameInfo();

            MobclickAgent.onEvent(context, Global.buyVipEvent, name);

            giveUserProduct(type);
            Toast.makeText(this, name + "成功！", Toast.LENGTH_SHORT).show();
        } else {
            showBuyPopWindow();
        }
    }

    private void showBuyPopWindow() {
        buyPopupWin.showAtLocation((View) findViewById(R.id.ShopFrame), Gravity.CENTER, 0, 0);
    }

    private void showBullet() {
        TextView view = (TextView) findViewById(R.id.ShopBulletPrice);

        // Hiding the button is what stops a second purchase, since pay does not check the flag.
        // Nothing here clears the flag or shows the button again.
        if (Global.mVipManage.getBulletFlagState()) {
            if (null != view) {
                view.setText(getString(R.string.opened));
            }
            Button buy = (Button) findViewById(R.id.ShopBulletButton);
            if (null != buy) {
                buy.setVisibility(View.INVISIBLE);
            }
        } else {
            if (null != view) {
                // The label is built from the price string, the number and the unit string, for
                // example price + 15 + unit for bullets.
                view.setText(getString(R.string.price) + priceBullet + getString(R.string.unit));
            }
        }
    }

    private void showFood() {
        TextView view = (TextView) findViewById(R.id.ShopFoodPrice);

        if (Global.mVipManage.getFoodFlagState()) {
            if (null != view) {
                view.setText(getString(R.string.opened));
            }
            Button buy = (Button) findViewById(R.id.ShopFoodButton);
            if (null != buy) {
                buy.setVisibility(View.INVISIBLE);
            }
        } else {
            if (null != view) {
                view.setText(getString(R.string.price) + priceFood + getString(R.string.unit));
            }
        }
    }

    private void showGun() {
        TextView view = (TextView) findViewById(R.id.ShopGunPrice);

        if (Global.mVipManage.getGunFlagState()) {
            if (null != view) {
                view.setText(getString(R.string.opened));
            }
            Button buy = (Button) findViewById(R.id.ShopGunButton);
            if (null != buy) {
                buy.setVisibility(View.INVISIBLE);
            }
        } else {
            if (null != view) {
                view.setText(getString(R.string.price) + priceGun + getString(R.string.unit));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop);
        context = this;
        // Rows are drawn from the current flags in Global.mVipManage, so items unlocked earlier
        // already show as opened.
        showBullet();
        showFood();
        showGun();
        showGameInfo();

        // 金币不足提示
        View view = View.inflate(this, R.layout.menu_buy_popup, null);
        // Uses the same layout, size and style as the menu's not-enough-coins popup.
        buyPopupWin = new PopupWindow(view, LayoutParams.WRAP_CONTENT, 184, true);
        buyPopupWin.setBackgroundDrawable(new BitmapDrawable());
        buyPopupWin.setAnimationStyle(R.style.PopupAnimation);
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Refreshes the balance when the user returns, for example from the ad screen opened by
        // the popup.
        showGameInfo();
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public void onBackButtonClicked(View v) {
        finish();
    }

    public void onBuyBulletButtonClicked(View v) {
        pay(getString(R.string.product_bullet), priceBullet, PRODUCT_BULLET);
    }

    public void onBuyFoodButtonClicked(View v) {
        pay(getString(R.string.product_food), priceFood, PRODUCT_FOOD);
    }

    public void onBuyGunButtonClicked(View v) {
        pay(getString(R.string.product_gun), priceGun, PRODUCT_GUN);
    }

    public void onGotoShopClicked(View view) {
        buyPopupWin.dismiss();
        // Closes the popup and moves on to mdianjin.ShowAds, the same path the menu uses for free
        // coins.
        Global.mCoinManage.mdianjin.ShowAds();
    }

    public void onCancelBuyClicked(View view) {
        buyPopupWin.dismiss();
    }
}
