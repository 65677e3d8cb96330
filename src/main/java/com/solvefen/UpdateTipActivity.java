/*
 * Shows the update dialog for the UpdateInfo passed as the "data" extra: release date, version,
 * formatted size and notes. The buttons depend on whether the update is forced. A forced update
 * gets a single button handled by ForceUpdateClickListener and blocks the back key; an optional
 * one gets update and postpone buttons. ForceUpdateClickListener and ForcedDownloadTask read and
 * write updateInfo, progressDialog, contentLayout and downloadFinished. onResume uses that flag to
 * bring the dialog back after the installer returns.
 */
package com.solvefen;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.BaseActivity;
import com.zenranex.shucheng.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateTipActivity extends BaseActivity {

    UpdateInfo updateInfo;
    ProgressDialog progressDialog;
    LinearLayout contentLayout;
    private TextView titleView, contentView;
    private Button laterButton, updateButton;
    private ImageView imageView;

    /**
     * Set just before the installer is launched. onResume then cancels the progress dialog and
     * shows the content again, so the confirm button can be pressed once more if the user leaves
     * the installer without installing.
     */
    public boolean downloadFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_tip);

        updateInfo = (UpdateInfo) getIntent().getSerializableExtra("data");

        initView();
    }

    private void initView() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        progressDialog.setTitle("正在下载");
        progressDialog.setMessage("请稍候...");
        // Neither the back key nor an outside touch closes it, so only ForcedDownloadTask or
        // onResume do.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        contentLayout = (LinearLayout) findViewById(R.id.root_ll);
        titleView = (TextView) findViewById(R.id.title_tv);
        contentView = (TextView) findViewById(R.id.content_tv);
        // laterButton takes the view with id confirm_btn and updateButton the one with id
        // later_btn; the listeners below are set on these fields.
        laterButton = (Button) findViewById(R.id.confirm_btn);
        updateButton = (Button) findViewById(R.id.later_btn);
        imageView = (ImageView) findViewById(R.id.bottom_iv);

        contentView.setMovementMethod(new ScrollingMovementMethod());

        // Width is 85% of screenWidth, for example 918 px on a 1080 px screen, centred in the
        // parent.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                (int) (screenWidth * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        contentLayout.setLayoutParams(layoutParams);

        titleView.setText("版本更新");

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // time is in seconds and is multiplied by 1000 because Date takes milliseconds.
        String updateTime = format.format(new Date(updateInfo.time * 1000));

        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        String sizeString = "";
        long size = updateInfo.size;
        // Example: 1,536 bytes shows as 1.50KB and 5,242,880 as 5.00MB; with the pattern "#.00" a
        // size of 0 shows as .00B.
        if (size < 1024) {
            sizeString = decimalFormat.format(size) + "B";
        } else if (size < 1024 * 1024) {
            sizeString = decimalFormat.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            sizeString = decimalFormat.format(size / 1048576.0d) + "MB";
        } else {
            sizeString = decimalFormat.format(size / 1073741824.0d) + "GB";
        }
        contentView.setText("更新时间：" + updateTime + "\n" +
                "更新版本：" + updateInfo.version + "\n" +
                "更新大小：" + sizeString + "\n" +
                "更新内容：\n" + updateInfo.desc);

        if (updateInfo.forced) {
            updateButton.setText("确定");
            updateButton.setBackgroundResource(R.drawable.btn_single_selector);

            updateButton.setOnClickListener(new ForceUpdateClickListener(this));

            imageView.setVisibility(View.GONE);
            laterButton.setVisibility(View.GONE);
        } else {
            updateButton.setText("立即更新");
            updateButton.setBackgroundResource(R.drawable.btn_selector1);

            updateButton.setOnClickListener(new UpdateNowClickListener(this));

            laterButton.setText("稍后再说");
            laterButton.setBackgroundResource(R.drawable.btn_selector2);
            laterButton.setOnClickListener(new PostponeClickListener(this));
        }
    }

    @Override
    public void onPacketReceived(byte[] data, int len) {

    }

    @Override
    public void onNetEvent(int command) {

    }

    @Override
    public void onBackPressed() {
        // For a forced update the back key only shows a toast, so it cannot close this screen.
        if (updateInfo.forced) {
            showToast("请升级至最新版本");
        } else {
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (downloadFinished) {
            progressDialog.cancel();
            contentLayout.setVisibility(View.VISIBLE);
        }
    }
}
