/*
 * Main menu screen. It shows the coin count, toggles sound, and opens the shop, help and ad
 * screens. Single-player and Bluetooth client or server games start only after a coin check.
 * onCreate creates Global.mCoinManage and all three popups before any handler uses them, and each
 * click handler shows or dismisses those popups centred on MenuFrame. onDestroy stops the emulator
 * thread and then kills the whole process.
 */
package com.evmemex.game.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evmemex.captcomm.R;
import com.evmemex.game.Global;
import com.evmemex.game.bt.BTRunIO;
import com.evmemex.game.bt.ClientSocketActivity;
import com.evmemex.game.bt.ServerSocketActivity;
import com.evmemex.game.data.CoinManage;
import com.evmemex.game.emulator.EmuActivity;
import com.evmemex.game.help.HelpServiceActivity;
import com.mobclick.android.MobclickAgent;
import com.nd.dianjin.DianJinPlatform;

/*
* 游戏入口
*
*/
public class MenuActivity extends Activity {
    private TextView textView = null;
    /**
     * This stays at Java's default false when no config manager exists, so in that case the first
     * toggle turns sound on.
     */
    private boolean sound ;

    /**
     * Refreshes the coin label. It is called from onCreate and from onResume, so coins spent or
     * earned in other screens show when the menu comes back.
     */
    private void showGameInfo() {
        // 金币
        textView = (TextView) findViewById(R.id.MenuCoinNum);
        // findViewById gives null when the layout has no such id; the label update is then
        // skipped.
        if (null != textView) {
            textView.setText(getString(R.string.coin_num) + Global.mCoinManage.getCoinNum());

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);
        // Must come first, because showGameInfo, checkCoin and the ad handlers below all
        // dereference Global.mCoinManage.
        Global.mCoinManage = new CoinManage(this);
        if(Global.mCfgManage != null){
            sound = Global.mCfgManage.getSoundFlag();
            // Only the muted icon is set here; when sound is on, the button keeps the image the
            // layout gives it.
            if(!sound){
                ImageButton soundButton = (ImageButton) findViewById(R.id.MenuSound);
                soundButton.setImageResource(R.drawable.login_sound_p);
            }
        }
        showGameInfo();

        // The popups must exist before the delayed gift runnable or any click handler shows or
        // dismisses them.
        createPopWindow();
        // When coinGiveGift returns true, the gift popup is posted to show 500 ms later instead of
        // at once, which lets onCreate finish and the MenuFrame anchor be laid out first.
        if (Global.mCoinManage.coinGiveGift()) {
            Handler h = new Handler();
            Runnable r = new Runnable( ) {
                public void run( ) {
                	showGiftPopWindow();
                }
            };
            h.postDelayed(r, 500);
        }
    }

    @Override
    public void onDestroy() {

        // 通知模拟线程关闭
        Global.emuThread.SetState(Global.emuThread.EMU_STATE_STOP);

        DianJinPlatform.destroy();

        super.onDestroy();
        // Comes last, after super.onDestroy(), because it ends the process and nothing after it
        // would run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        showGameInfo();
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Each popup is built once in createPopWindow and reused; handlers only show or dismiss it.
     */
    private PopupWindow btPopupWin = null;
    private PopupWindow buyPopupWin = null;
    private PopupWindow giftPopupWin = null;

    private void createPopWindow() {
    	
        // 礼包提示框
        View giftView = View.inflate(this, R.layout.menu_gift_popup, null);
        // Height is 300 px here against 184 for the other two, and unlike them this popup gets no
        // background drawable; the final true makes each popup focusable.
        giftPopupWin = new PopupWindow(giftView, LayoutParams.WRAP_CONTENT, 300, true);
        giftPopupWin.setAnimationStyle(R.style.PopupAnimation);
    	
        // 普通模式联机选择
        View linkView = View.inflate(this, R.layout.menu_bt_popup, null);
        btPopupWin = new PopupWindow(linkView, LayoutParams.WRAP_CONTENT, 184, true);
        btPopupWin.setBackgroundDrawable(new BitmapDrawable());
        btPopupWin.setAnimationStyle(R.style.PopupAnimation);

        // 金币不足提示
        View buyView = View.inflate(this, R.layout.menu_buy_popup, null);
        buyPopupWin = new PopupWindow(buyView, LayoutParams.WRAP_CONTENT, 184, true);
        buyPopupWin.setBackgroundDrawable(new BitmapDrawable());
        buyPopupWin.setAnimationStyle(R.style.PopupAnimation);
    }
    
    public void onGiftGoButtonClicked(View view) {
    	giftPopupWin.dismiss();
        Global.mCoinManage.mdianjin.ShowAds();
    }
    
    public void onGiftLaterButtonClicked(View view) {
    	giftPopupWin.dismiss();
    }
    
    public void onGotoShopClicked(View view) {
        buyPopupWin.dismiss();
        Global.mCoinManage.mdianjin.ShowAds();
    }

    public void onCancelBuyClicked(View view) {
        buyPopupWin.dismiss();
    }

    /**
     * Gate for every paid mode: with fewer than 1 coin it opens the buy popup and returns false.
     * It only checks the balance and never spends a coin.
     */
    private boolean checkCoin() {
        boolean ret = true;

        if (Global.mCoinManage.getCoinNum() < 1) {
            showBuyPopWindow();
            ret = false;
        }

        return ret;
    }

    private void showBuyPopWindow() {
        buyPopupWin.showAtLocation((View) findViewById(R.id.MenuFrame), Gravity.CENTER, 0, 0);
    }

    private void showGiftPopWindow() {
        giftPopupWin.showAtLocation((View) findViewById(R.id.MenuFrame), Gravity.CENTER, 0, 0);
    }
    
    private void showBtPopWindow() {
        btPopupWin.showAtLocation((View) findViewById(R.id.MenuFrame), Gravity.CENTER, 0, 0);
    }

    /**
     * The Bluetooth popup is dismissed whether or not it is showing. VipActivity gets its mode
     * from the static enterFlag, set to 0 before launch rather than passed in the Intent.
     */
    public void onVipButtonClicked(View v) {
        if (!checkCoin()) {
            return;
        }
        btPopupWin.dismiss();

        VipActivity.enterFlag = 0;
        Intent i = new Intent(this, VipActivity.class);
        startActivity(i);
    }

    public void onShopButtonClicked(View v) {
        Intent i = new Intent(this, ShopActivity.class);
        startActivity(i);
    }
    
    public void onBTButtonClicked(View v) {
        showBtPopWindow();
    }
    
    /**
     * Same coin gate, then opens the client side of a Bluetooth game.
     */
    public void onClientButtonClicked(View v) {
    	if (!checkCoin()) {
            return;
        }
        btPopupWin.dismiss();
        
        Intent i = new Intent(this, ClientSocketActivity.class);
        startActivity(i);
    }
    
    /**
     * Same coin gate, then opens the server side of a Bluetooth game.
     */
    public void onServerButtonClicked(View v) {
    	if (!checkCoin()) {
            return;
        }
        btPopupWin.dismiss();
        
        Intent i = new Intent(this, ServerSocketActivity.class);
        startActivity(i);
    }
    
    public void onSingleButtonClicked(View v) {
    	if (!checkCoin()) {
            return;
        }
        // 单机模式
        BTRunIO.gClientOrServer = 0;
        Intent i = new Intent(this, EmuActivity.class);
        startActivity(i);

    }

    public void onGetFreeButtonClicked(View v) {
        Global.mCoinManage.mdianjin.ShowAds();
    }

    /**
     * The new value is saved at once, when there is a config manager. login_sound marks sound on,
     * and login_sound_p marks it off.
     */
    public void onSoundButtonClicked(View v) {
        // The flag flips first, so the icon still updates when there is no config manager to store
        // it.
        sound = !sound;
        if(Global.mCfgManage != null){
            Global.mCfgManage.setSoundFlag(sound);
        }
        ImageButton soundButton = (ImageButton) findViewById(R.id.MenuSound);
        if(sound){
            soundButton.setImageResource(R.drawable.login_sound);
        }else{
            soundButton.setImageResource(R.drawable.login_sound_p);
        }
    }

    public void onHelpButtonClicked(View v) {
        Intent i = new Intent(this, HelpServiceActivity.class);
        startActivity(i);
    }
}
