/*
 * Shows and edits the signed-in user's own profile. onCreate binds the views and fetches the
 * profile, and refreshView fills the nickname, sex, signature, points, circle, balance, avatar and
 * a three-column label grid. The edit screens all return under one request code, which triggers a
 * quiet re-fetch. The avatar can come from the gallery, the camera or a preset picker. Gallery and
 * camera images go through the system crop into one file on external storage, and that file is
 * uploaded on a background thread. The returned URL is then saved to the profile with a second
 * request.
 */
package com.tallanor.helpeach.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.imageloader.DisplayOpitionFactory;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.RequestConstants;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.GetUserInfoReq;
import com.tallanor.helpeach.network.req.UserinfoEditReq;
import com.tallanor.helpeach.network.resp.BaseResp;
import com.tallanor.helpeach.network.resp.GetUserInfoResp;
import com.tallanor.helpeach.network.upload.ImageUpload;
import com.tallanor.helpeach.utils.CheckSDCard;
import com.tallanor.helpeach.utils.Logger;
import com.tallanor.helpeach.utils.ToastUtils;
import com.tallanor.helpeach.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActivity extends BaseTitleActivity {
    private LinearLayout lineaLables;
    private TextView tvPoint;
    private TextView tvCircle;
    private TextView tvMoney;
    private TextView tvCity;
    private TextView tvNickname;
    private TextView tvSex;
    private TextView tvSignature;

    /**
     * Shows the profile picture, a cropped bitmap right after cropping, or a preset picked in
     * HeadPictureSelectActivity.
     */
    private CircleImageView ivHeader;

    /**
     * One code is shared by every edit screen and the wallet, so onActivityResult re-fetches the
     * whole profile whichever one returns RESULT_OK.
     */
    private static final int REQUEST_CODE_EDIT = 1101;
    private static final int REQUEST_CODE_HEAD_DEFAULT = 2102;

    /**
     * Stays null until the first successful fetch, so the nickname, sex, signature and circle
     * handlers do nothing before then.
     */
    private GetUserInfoResp.UserInfo mUserInfo;
    /**
     * Balance string from the last fetch, handed to the wallet screen; it is null if the fetch has
     * not finished.
     */
    private String money;

    private String JUDGE_PHOTO_CODE = "1";  //从图库获取 判断码
    private String JUDGE_CAMERA_CODE = "2"; //拍照获取 判断码
    private String judge;//判断码
    private String access_token;

    //拍照上传图片
    private Uri imageUri;
    private String photopath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercenter);
        // Read once here for Modifyinfo, and read again in getImageToView before each upload.
        access_token = BaseApplication.getAccessToken(getApplicationContext());
        initView();
        // The city comes from the app's stored city and not from the fetched profile, so
        // refreshView never changes it.
        tvCity.setText(BaseApplication.getCity(getApplicationContext()).getCityName());
        // true is passed on as CommonListener's second argument for the first load; re-fetches
        // after an edit pass false.
        getUserinfo(true);
        // Same file path the camera writes to and the crop reads from, so all three steps share
        // one file on external storage; set here too, so a screen recreated during the crop
        // still has the file to upload.
        path = Environment.getExternalStorageDirectory() + IMAGE_FILE_NAME;
        imageUri = Uri.parse(path);
    }

    private void initView() {
        initTitleBar("个人中心", "", R.drawable.btn_back_selector, "", NO_RES_ID);
        ivHeader = (CircleImageView) findViewById(R.id.civ_portrait);
        tvPoint = (TextView) findViewById(R.id.tvPoint);
        tvCity = (TextView) findViewById(R.id.tvCityName);
        tvNickname = (TextView) findViewById(R.id.tvNickname);
        tvSex = (TextView) findViewById(R.id.tvSex);
        tvSignature = (TextView) findViewById(R.id.tvSignature);
        tvMoney = (TextView) findViewById(R.id.tvMoney);
        tvCircle = (TextView) findViewById(R.id.tvCircle);

        lineaLables = (LinearLayout) findViewById(R.id.lineaLables);
    }

    /**
     * 点击头像
     *
     * @param v
     */
    public void headerClick(View v) {
        showDialog(v);
    }

    /**
     * 标签点击
     *
     * @param v
     */
    public void labelClick(View v) {
        // The current labels are rebuilt from the list that addLabelView stored as the container's
        // tag. If no profile has loaded yet, the tag is null and the editor gets an empty list.
        ArrayList<String> lables = new ArrayList<>();
        if (lineaLables.getTag() != null) {
            // Unchecked cast; it holds because addLabelView is the only code here that sets this
            // tag.
            List<GetUserInfoResp.Label> list = (List<GetUserInfoResp.Label>) lineaLables.getTag();
            for (GetUserInfoResp.Label label : list) {
                lables.add(label.getLabel_content());
            }
        }
        Intent intent = new Intent(this, UserLabelEditActivity.class);
        intent.putStringArrayListExtra("labels", lables);
        startActivityForResult(intent, REQUEST_CODE_EDIT);
    }

    /**
     * 昵称点击
     *
     * @param v
     */
    public void nickNameClick(View v) {
        if (mUserInfo != null) {
            Intent intent = new Intent(this, UserNicknameEditActivity.class);
            intent.putExtra("nickname", mUserInfo.getNickname());
            startActivityForResult(intent, REQUEST_CODE_EDIT);
        }
    }

    /**
     * 性别点击
     *
     * @param v
     */
    public void sexClick(View v) {
        if (mUserInfo != null) {
            Intent intent = new Intent(this, UserSexEditActivity.class);
            intent.putExtra("sex", mUserInfo.getSex());
            startActivityForResult(intent, REQUEST_CODE_EDIT);
        }
    }

    /**
     * 签名点击
     *
     * @param v
     */
    public void signatureClick(View v) {
        if (mUserInfo != null) {
            Intent intent = new Intent(this, UserSignatureEditActivity.class);
            // The signature is sent under the "nickname" key, so UserSignatureEditActivity must
            // read that key.
            intent.putExtra("nickname", mUserInfo.getSignature());
            startActivityForResult(intent, REQUEST_CODE_EDIT);
        }
    }

    /**
     * 钱包点击
     *
     * @param v
     */
    public void walletClick(View v) {
        Intent intent = new Intent(this, MyWalletActivity.class);
        intent.putExtra("money", money);
        startActivityForResult(intent, REQUEST_CODE_EDIT);
    }

    /**
     * 圈子点击
     * @param v
     */
    public void quanClick(View v){
        if (mUserInfo != null) {
            Intent intent=new Intent(this,MyCircleActivity.class);
            intent.putExtra("myCircle", mUserInfo.getGroup_name());
            startActivityForResult(intent, REQUEST_CODE_EDIT);
        }
    }

    /**
     * File the crop writes to and uploadImage reads from; set in onCreate and again in
     * startPhotoZoom.
     */
    private String path;

    /**
     * Asks the system crop activity for a 320×320 square (aspect 1:1) from the given image. The
     * result comes back under REQUEST_CODE_ZOOM. With return-data set, the cropped bitmap is also
     * returned in the "data" extra, which getImageToView shows.
     */
    public void startPhotoZoom(Uri uri) {

        Intent intent = new Intent("com.android.camera.action.CROP");

        Bundle bundle = new Bundle();

        intent.putExtras(bundle);

        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        //创建圆形的裁剪框
        intent.putExtra("circleCrop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //图片为正方形
        intent.putExtra("scale", true);
        //图片输出宽度为320
        intent.putExtra("outputX", 320);
        //图片输出高度为320
        intent.putExtra("outputY", 320);


        intent.putExtra("return-data", true);

        // The same path that onCreate sets, which getImageToView later uploads.
        path = Environment.getExternalStorageDirectory() + IMAGE_FILE_NAME;
        File tempFile = new File(path);

        //随着裁剪变化，保存当前修改图片
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        //点击确定后在临时目录有新图保存
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        intent.putExtra("outputFormat", "JPEG");

        startActivityForResult(intent, REQUEST_CODE_ZOOM);
    }
    /**
     * 保存裁剪的图片
     *
     * @param photo
     * @param path
     */
    public static void saveImage(Bitmap photo, String path) {
        try {
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(path, false));
            photo.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 传入截剪好的图片
     *
     * @param data
     */
    private void getImageToView(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            access_token = BaseApplication.getAccessToken(this);
            ivHeader.setImageBitmap(photo);

            uploadImage(path);
            // 图片上传和 修改用户资料
        }
    }

    /**
     * Returns null if the URI cannot be opened, and also when BitmapFactory cannot decode the
     * stream.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return bitmap;
    }

    /**
     * Dispatches on request code; results other than RESULT_OK, such as a cancelled picker or
     * crop, are ignored. Image flow: gallery (IMAGE_REQUEST_CODE) or camera (CAMERA_REQUEST_CODE)
     * → startPhotoZoom → REQUEST_CODE_ZOOM → getImageToView → uploadImage → Modifyinfo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_EDIT) {
                getUserinfo(false);
            } else if (requestCode == IMAGE_REQUEST_CODE) {
                judge = JUDGE_PHOTO_CODE;
                if (data != null) {
                    startPhotoZoom(data.getData());
                }
            } else if (requestCode == CAMERA_REQUEST_CODE) {
                if (CheckSDCard.hasSdcard()) {
                    // The camera was told to write to this same file in showDialog, so the crop
                    // starts from the captured photo.
                    File tempFile = new File(Environment.getExternalStorageDirectory() + IMAGE_FILE_NAME);
                    judge = JUDGE_CAMERA_CODE;
                    startPhotoZoom(Uri.fromFile(tempFile));
                } else {
                    Toast.makeText(UserCenterActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == REQUEST_CODE_HEAD_DEFAULT) {
                if (data != null) {
                    String url = data.getStringExtra("URL");
                    if (!TextUtils.isEmpty(url)) {
                        ImageLoader.getInstance().displayImage(url, ivHeader);
                    }
                }
            } else if (requestCode == REQUEST_CODE_ZOOM) {
                System.out.println("返回的data    " + data);
                if (data != null) {
                    getImageToView(data);
                }
            }
        }
    }

    /**
     * Fetches the profile with a freshly read token, parses the JSON with Gson and refreshes the
     * views only when the response reports success; a failed response changes nothing on screen.
     */
    private void getUserinfo(final boolean showDialog) {
        String access_token = BaseApplication.getAccessToken(getApplicationContext());
        BaseReq req = new GetUserInfoReq(access_token);
        final CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this, showDialog) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                GetUserInfoResp resp = new Gson().fromJson(jsonObject.toString(), GetUserInfoResp.class);
                if (resp.isSuccess()) {
                    GetUserInfoResp.UserInfo info = resp.getData();
                    refreshView(info);

                }
            }
        });

        NetworkClient.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    /**
     * Sends a profile edit that sets only the avatar URL; the five other fields are passed as
     * null. A success or failure message is shown as a toast.
     */
    private void Modifyinfo(String headimgurl) {
        BaseReq req = new UserinfoEditReq(access_token, headimgurl, null, null, null, null, null);
        final CommonRequest request = new CommonRequest(getApplicationContext(), req, new CommonListener<JSONObject>(this, true) {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                BaseResp resp = new Gson().fromJson(jsonObject.toString(), BaseResp.class);
                if (resp.isSuccess()) {
                    ToastUtils.showToast(getApplicationContext(), "上传头像成功");
                } else {
                    ToastUtils.showToast(getApplicationContext(), resp.getMessage());
                }
            }
        });

        NetworkClient.getInstance(getApplicationContext()).getRequestQueue().add(request);
    }

    /**
     * Caches the info for the click handlers and fills every view. If the sex value matches none
     * of the three constants, tvSex keeps whatever text it had before.
     */
    private void refreshView(GetUserInfoResp.UserInfo info) {
        mUserInfo = info;
        setCustomTitle(info.getNickname());
        tvNickname.setText(info.getNickname());
        tvPoint.setText("当前活动积分 " + info.getPoint());
        tvCircle.setText(info.getGroup_name());
        System.out.println("获取到的group_id" + info.getGroup_id());
        System.out.println("获取到的group_name" + info.getGroup_name());
        if (RequestConstants.SEX_MAN.equals(info.getSex())) {
            tvSex.setText("男");
        } else if (RequestConstants.SEX_WOMAN.equals(info.getSex())) {
            tvSex.setText("女");
        } else if (RequestConstants.SEX_SECRET.equals(info.getSex())) {
            tvSex.setText("保密");
        }
        tvSignature.setText(info.getSignature());
        money = info.getBalance();
        // Shown with the currency suffix, while the raw balance string in money is what the wallet
        // screen receives.
        tvMoney.setText(info.getBalance() + "元");

        ImageLoader.getInstance().displayImage(info.getHeadimgurl(), ivHeader, DisplayOpitionFactory.sHeaderDisplayOption);

        addLabelView(info.getLabel());
    }

    /**
     * Lays labels out in rows of three equal-weight cells. The tag is stored before the empty
     * check, so labelClick always sees the latest list, even a null one.
     */
    private void addLabelView(List<GetUserInfoResp.Label> lables) {
        lineaLables.setTag(lables);
        lineaLables.removeAllViews();
        if (lables == null || lables.size() == 0) {
            return;
        }

        lineaLables.setVisibility(View.VISIBLE);
        int lines;
        // Ceiling division: 7 labels gives 7 % 3 = 1, so lines = 7 / 3 + 1 = 3; 6 labels gives
        // exactly 2 rows.
        if (lables.size() % 3 == 0) {
            lines = lables.size() / 3;
        } else {
            lines = lables.size() / 3 + 1;
        }

        for (int i = 0; i < lines; i++) {
            LinearLayout layout = new LinearLayout(getApplicationContext());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i != 0) {
                // Every row after the first gets an 18-pixel top gap.
                layoutParams.setMargins(0, 18, 0, 0);
            }
            layout.setLayoutParams(layoutParams);
            lineaLables.addView(layout);

            for (int j = 0; j < 3; j++) {
                int index = i * 3 + j;
                TextView tv = new TextView(getApplicationContext());
                tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                tv.setBackgroundResource(R.mipmap.bg_label);
                tv.setPadding(5, 5, 5, 5);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                tv.setSingleLine();
                tv.setEllipsize(TextUtils.TruncateAt.END);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                if (j != 0) {
                    // Cells after the first in a row get a 20-pixel left gap.
                    params.setMargins(20, 0, 0, 0);
                }
                tv.setLayoutParams(params);
                if (index < lables.size()) {
                    tv.setVisibility(View.VISIBLE);
                    GetUserInfoResp.Label lable = lables.get(index);
                    tv.setText(lable.getLabel_content());
                } else {
                    // Cells past the end stay INVISIBLE rather than GONE, so they still take up
                    // width; with 7 labels, cells 7 and 8 keep the single label in row 3 one-third
                    // wide.
                    tv.setVisibility(View.INVISIBLE);
                }
                layout.addView(tv);
            }
        }
    }

    /**
     * Opens a full-screen translucent popup with four choices: a preset avatar, the camera, the
     * gallery, or cancel. Each handler dismisses the popup before acting, and a tap on the empty
     * area also dismisses it.
     */
    private void showDialog(View v) {
        View mPopupView = LayoutInflater.from(this).inflate(R.layout.layout_popupwindow_camera, null);
        // 创建一个PopupWindow, 与parent 一般大小
        final PopupWindow pop = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
        pop.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.translucence)));
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);
        pop.showAtLocation(v, Gravity.BOTTOM, 0, 0);

        Button mHeadButton = (Button) mPopupView.findViewById(R.id.btnHead);
        Button mCameraButton = (Button) mPopupView.findViewById(R.id.btnCamera);
        Button mPhotoButton = (Button) mPopupView.findViewById(R.id.btnPhoto);
        Button mCancleButton = (Button) mPopupView.findViewById(R.id.btnCancle);

        View layout_outside = mPopupView.findViewById(R.id.layout_empty);
        layout_outside.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });

        mHeadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                Intent headPhoto = new Intent();
                headPhoto.setClass(UserCenterActivity.this, HeadPictureSelectActivity.class);
                startActivityForResult(headPhoto, REQUEST_CODE_HEAD_DEFAULT);
            }
        });
        mCancleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();

            }
        });

        mPhotoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                Intent intentFromGallery = new Intent();
                intentFromGallery.setType("image/*"); // 设置文件类型
                intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);

                startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
            }
        });

        mCameraButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 判断存储卡是否可用，存储照片文件
                if (CheckSDCard.hasSdcard()) {
                    // Without storage, no output file is given, and the CAMERA_REQUEST_CODE branch
                    // then shows the no-storage toast instead of cropping.
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(Environment
                                    .getExternalStorageDirectory(), IMAGE_FILE_NAME)));
                }
                startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE);
            }
        });
    }

    /**
     * Runs ImageUpload.uploadFile for the file at filePath on a new thread. The listener's
     * callbacks run off the UI thread, so they post any toasts with runOnUiThread.
     */
    public void uploadImage(final String filePath) {

        final ImageUpload.IImageUploadListener listener = new ImageUpload.IImageUploadListener() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onProgress(int progress) {
                Logger.d(this, "图片上传进度" + progress + "%");
            }

            @Override
            public void onComplete(String result) {
                // onComplete runs on the upload thread. Modifyinfo only queues a request, and the
                // error toast is posted to the UI thread the way onError's is.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("error")) {
                        final String error = jsonObject.getString("error");
                        runOnUiThread(() -> ToastUtils.showToast(getApplicationContext(), error));
                    } else {
                        String url;
                        // thumb_url is preferred over url. If neither key is present, getString
                        // throws JSONException, which is only logged, so the profile is not
                        // updated and no message is shown.
                        if (jsonObject.has("thumb_url")) {
                            url = jsonObject.getString("thumb_url");
                        } else {
                            url = jsonObject.getString("url");
                        }
                        Modifyinfo(url);
                    }
                } catch (JSONException e) {
                    Logger.e(this, e.getMessage());
                }
            }

            @Override
            public void onError(final String messgae) {
                UserCenterActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ToastUtils.showToast(getApplicationContext(), messgae);
                    }
                });

            }
        };
        new Thread(){

            @Override
            public void run() {
                ImageUpload imageUpload = new ImageUpload(listener);
                imageUpload.uploadFile(new File(filePath));
            }

        }.start();
    }

    /**
     * Begins with a slash because it is appended directly to the external storage directory path
     * string.
     */
    private static final String IMAGE_FILE_NAME = "/headImage.jpg";
    /**
     * These codes differ from REQUEST_CODE_EDIT and REQUEST_CODE_HEAD_DEFAULT, so each result
     * reaches exactly one branch in onActivityResult.
     */
    private static final int IMAGE_REQUEST_CODE = 2200;
    private static final int CAMERA_REQUEST_CODE = 2201;
    private static final int REQUEST_CODE_ZOOM = 2103;
}
