/*
 * Collects feedback text and pictures picked with PictureSelector, then submits in a chain. The
 * submit button checks the text, shows a progress dialog and calls uploadPicture(0). Each
 * successful upload stores its URL and starts the next index, and after the last picture
 * submitFeedback posts the text, the comma-joined URLs and the package name. imageUrls is the
 * state the chain shares, and adapter.getData() supplies the pictures in display order. Every end
 * of the chain, success or failure, dismisses the dialog.
 */
package com.vellador.mianfyqgq.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calbevik.common.base.BaseActivity;
import com.calbevik.common.model.PublicData;
import com.calbevik.common.net.GenericsCallback;
import com.calbevik.common.net.HttpBuiler;
import com.calbevik.common.net.JsonGenericsSerializator;
import com.calbevik.common.util.PackageUtils;
import com.calbevik.common.util.ToastUtil;
import com.google.gson.Gson;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.vellador.mianfyqgq.R;
import com.vellador.mianfyqgq.adapter.FeedbackAdapter;
import com.vellador.mianfyqgq.model.UploadModel;
import com.vellador.mianfyqgq.util.GlideEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * Feedback: text plus picked pictures. Submit uploads the pictures one by one, then posts the text
 * with their URLs.
 */
public class FeedbackActivity extends BaseActivity {

    private EditText etFeedback;
    private RecyclerView rvPictures;
    private ImageView ivAddPicture;
    private Button btnSubmit;

    private FeedbackAdapter adapter;
    /**
     * Filled in upload order by the callbacks, so its order matches the picture list; it is read
     * only after all uploads are done.
     */
    private final List<String> imageUrls = new ArrayList<>();

    @Override
    protected int setLayout() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void setView() {
        etFeedback = fvbi(R.id.et_feedback);
        rvPictures = fvbi(R.id.rv_feedback_pictures);
        ivAddPicture = fvbi(R.id.iv_add_picture);
        btnSubmit = fvbi(R.id.btn_feedback_submit);
        setBack();
        setTitle("意见反馈", Color.parseColor("#000000"));
    }

    @Override
    protected void setData() {
        adapter = new FeedbackAdapter(new ArrayList<>());
        // Three columns of picked pictures; the adapter starts empty.
        rvPictures.setLayoutManager(new GridLayoutManager(mContext, 3));
        rvPictures.setAdapter(adapter);
    }

    @Override
    protected void setClick() {
        ivAddPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PictureSelector.create(FeedbackActivity.this)
                        .openGallery(SelectMimeType.ofImage())
                        .setImageEngine(new GlideEngine())
                        .forResult(new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(ArrayList<LocalMedia> result) {
                                adapter.addData(result);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only text stops here, before any dialog or upload.
                if (etFeedback.getText().toString().trim().isEmpty()) {
                    ToastUtil.showShortToast("请输入反馈内容");
                    return;
                }
                showDialog("提示", "正在提交，请稍后...");
                // Cleared so that a retry after a failed chain does not send URLs from the earlier
                // attempt.
                imageUrls.clear();
                uploadPicture(0);
            }
        });
    }

    /**
     * Uploads the picture at index, then the next; after the last one the feedback is posted.
     */
    private void uploadPicture(int index) {
        List<LocalMedia> pictures = adapter.getData();
        // With zero pictures this goes straight to the post; with three, indices 0, 1 and 2 upload
        // and index 3 posts.
        if (index >= pictures.size()) {
            submitFeedback();
            return;
        }
        LocalMedia media = pictures.get(index);
        // Uploads run one at a time, and the next starts only from this success callback, which
        // keeps the URLs in picture order.
        HttpBuiler.postFileBuilder("http://api.example/yg-api/common/upload")
                .addFile("file", media.getFileName(), new File(media.getRealPath()))
                .build()
                .execute(new GenericsCallback<UploadModel>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed upload ends the chain: no later picture is uploaded and the
                        // feedback is not posted.
                        dissmiss();
                        ToastUtil.showShortToast("提交失败");
                    }

                    @Override
                    public void onResponse(UploadModel response, int id) {
                        // A reply that is not code 200, or that carries no data, also counts as a
                        // failure.
                        if (response.getCode() != 200 || response.getData() == null) {
                            dissmiss();
                            ToastUtil.showShortToast("提交失败");
                            return;
                        }
                        imageUrls.add(response.getData().getUrl());
                        // This is recursion through the callback, not a loop: each call returns at
                        // once, and the next one starts when this upload answers.
                        uploadPicture(index + 1);
                    }
                });
    }

    private void submitFeedback() {
        Map<String, Object> map = new HashMap<>();
        map.put("content", etFeedback.getText().toString().trim());
        // Two URLs a and b become "a,b"; with no pictures the list is empty.
        map.put("images", String.join(",", imageUrls));
        map.put("packageName", PackageUtils.getPackageName(mContext));
        HttpBuiler.postStringBuilder("http://api.example/yg-api/common/feedback/add")
                .content(new Gson().toJson(map))
                .build()
                .execute(new GenericsCallback<PublicData>(new JsonGenericsSerializator()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dissmiss();
                        ToastUtil.showShortToast("提交失败");
                    }

                    @Override
                    public void onResponse(PublicData response, int id) {
                        dissmiss();
                        // Only code 200 closes the page; any other code keeps the typed text for
                        // another try.
                        if (response.getCode() == 200) {
                            ToastUtil.showShortToast("反馈成功");
                            finish();
                        } else {
                            ToastUtil.showShortToast("提交失败");
                        }
                    }
                });
    }

    @Override
    protected String getPlacementId() {
        return null;
    }

    @Override
    protected String getScenarioId() {
        return null;
    }

    /**
     * Gives no ad ids and returns false from isShowAd, the same as the about page.
     */
    @Override
    protected boolean isShowAd() {
        return false;
    }
}
