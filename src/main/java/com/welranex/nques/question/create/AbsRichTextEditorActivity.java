/*
 * Hosts a web-page rich-text editor inside a BridgeWebView and connects it to native toolbars,
 * pickers and uploads. Native actions send JSON to the page through the handlers named in
 * ENUM_JS_FUN_NAMES, and the page calls back into the native handlers registered in onCreate to
 * update the toolbar, the submit button and the video button, and to ask for images as base64.
 * Media picked from the album or camera is processed, uploaded, inserted into the page as JSON
 * items and recorded in mAllUploadAttachment. Subclasses supply the title bar, page URL and edit
 * info, and decide what submit and fetchInfo do with the title, content and attachment ids read
 * back through getInfo. onCreate uses mBridgeWebView, which only bindView assigns, so bindView
 * must have run before onCreate's body.
 */
package com.welranex.nques.question.create;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.hjq.toast.ToastUtils;
import com.welranex.burypoint.BuryPoint;
import com.welranex.camera.video.CameraActivity;
import com.welranex.core.Constants;
import com.welranex.core.jsbridge.BridgeHandler;
import com.welranex.core.jsbridge.BridgeWebView;
import com.welranex.core.jsbridge.CallBackFunction;
import com.welranex.core.permission.EasyPermission;
import com.welranex.core.upload.FileUploadKits;
import com.welranex.core.upload.NQuesFileUploadKits;
import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.BitmapUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.nques.common.MediaFileProcessUtils;
import com.welranex.nques.common.Utils;
import com.welranex.nques.common.architecture.base.BaseSSActivity;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.question.R;
import com.welranex.nques.question.widget.RichTextEditorBar;
import com.welranex.widget.dialog.WelranexDialog;
import com.welranex.widget.titlebar.TitleBar;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsRichTextEditorActivity extends BaseSSActivity
    implements RichTextEditorBar.OnActionListener {


  /**
   * Handlers the page may call; each constant's name() is the exact string registered in onCreate,
   * so renaming a constant changes what the page has to call.
   */
  enum ENUM_NATIVE_FUN_NAMES {
    getControlItemState,
    hideControlBar,
    canSubmit, hideVideoBtn,
    getQuesInfo, getAnswerInfo, setPlayVideo, getBase64
  }

  /**
   * Handlers in the page that native code calls; name() is sent as the handler string, so these
   * names must match the page's own names.
   */
  enum ENUM_JS_FUN_NAMES {
    setFontStyle, insertMedia, getInfo
  }

  public static final String RESULT_KEY_QUESTION = "result_question";

  /**
   * onActivityResult tells results apart by request code, so these must stay different from 256,
   * 512 and 10000 used below.
   */
  public static final int REQ_LINK_CODE = 500;

  public static final int REQ_IDENTITY_CODE = 501;

  public static final int REQ_TOPICS_CODE = 502;




  /**
   * Passed to EasyPermission for the storage permissions; both permission and activity results are
   * matched against mOpenCameraPermission.getCode(). Granting them leads to the album picker, not
   * the camera.
   */
  private static final int OPEN_CAMERA_PERMISSION_REQUEST_CODE = 512;
  private static final String[] OPEN_CAMERA_PERMISSIONS =
      new String[] {
          Manifest.permission.READ_EXTERNAL_STORAGE,
          Manifest.permission.WRITE_EXTERNAL_STORAGE
      };

  /**
   * ALBUM_ACTIVITY_REQUEST_CODE tags the picker result and REQUEST_CAMERA_CODE tags the
   * CameraActivity result; each selects its own branch in onActivityResult.
   */
  private static final int ALBUM_ACTIVITY_REQUEST_CODE = 256;
  private static final int REQUEST_CAMERA_CODE = 10000;

  /**
   * Assigned in initPermission during onCreate; onImage, onRequestPermissionsResult and
   * onActivityResult dereference it, so none of them may run before onCreate.
   */
  private EasyPermission mOpenCameraPermission = null;

  private BridgeWebView mBridgeWebView;

  private InputLinkDialog mInputLinkDialog;

  protected RichTextEditorBar mRichTextEditorBar;
  protected TitleBar mTitleBar;

  /**
   * Both are set to the same string when the link screen returns, and they stay null until then;
   * they go unchanged into submit and fetchInfo.
   */
  private String mRefTitle;
  private String mRefLink;

  /**
   * Gains every remote file from a successful upload: image batches as soon as they are inserted,
   * and a video only after its poster is built.
   */
  protected List<RemoteFile> mAllUploadAttachment = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mTitleBar = getTitleBar();

    // The back button's background is cleared before the close icon is set, and then replaced by a
    // full-height "cancel" text view with its text centred vertically.
    mTitleBar.getBack().setBackground(null);

    mTitleBar.getBack().setImageResource(R.drawable.icon_close);
    TextView textView = new TextView(this);
    textView.setTextSize(16);
    textView.setTextColor(getColor(R.color.ui_component_color_theme));
    textView.setText(getString(R.string.cancel));
    textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    textView.setGravity(Gravity.CENTER_VERTICAL);

    mTitleBar.replaceBackView(textView);

    // Must come before any toolbar action, because onImage calls check() on the object built here.
    initPermission();

    mBridgeWebView.loadUrl(getUrl());

    initRichTextEditorBar();
    // The toolbar starts disabled and is enabled only when the page calls hideControlBar with show
    // set to true.
    mRichTextEditorBar.setEnabled(false);
    // The page reports the formatting at the cursor. All six boolean keys are required: getBoolean
    // throws on a missing key, which is only printed, and the toolbar keeps its old state.
    mBridgeWebView.registerHandler(ENUM_NATIVE_FUN_NAMES.getControlItemState.name(), new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        try {
          JSONObject message = new JSONObject(data);
          boolean bold = message.getBoolean("bold");
          boolean italic = message.getBoolean("italic");
          boolean headerOne = message.getBoolean("headerOne");
          boolean blockquote = message.getBoolean("blockquote");
          boolean orderedListItem = message.getBoolean("orderedListItem");
          boolean unorderedListItem = message.getBoolean("unorderedListItem");

          mRichTextEditorBar.setFontKitsStatus(bold,
              italic,
              headerOne,
              blockquote,
              orderedListItem,
              unorderedListItem
          );

        } catch (JSONException e) {
          e.printStackTrace();
        }

      }
    });

    // Despite the handler name, show=true enables the toolbar and show=false disables it.
    mBridgeWebView.registerHandler(ENUM_NATIVE_FUN_NAMES.hideControlBar.name(), new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        try {

          JSONObject message = new JSONObject(data);
          boolean show = message.getBoolean("show");
          mRichTextEditorBar.setEnabled(show);

        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });

    // Submit (the assist button) stays disabled until the page reports, through canSubmit, that
    // the content can be sent.
    mTitleBar.getBtnAssist().setEnabled(false);
    mBridgeWebView.registerHandler(ENUM_NATIVE_FUN_NAMES.canSubmit.name(), new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        try {
          JSONObject message = new JSONObject(data);
          boolean show = message.getBoolean("show");

          if (show) {
            mTitleBar.getBtnAssist().setEnabled(true);
          } else {
            mTitleBar.getBtnAssist().setEnabled(false);
          }

        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
    });

    // The show flag is passed straight to setVideoEnabled. A malformed message is dropped without
    // a log.
    mBridgeWebView.registerHandler(ENUM_NATIVE_FUN_NAMES.hideVideoBtn.name(), new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        try {
          JSONObject message = new JSONObject(data);
          boolean show = message.getBoolean("show");

          mRichTextEditorBar.setVideoEnabled(show);
        } catch (JSONException e) {

        }

      }
    });

    // Both getQuesInfo and getAnswerInfo go to the subclass, which must answer the page through
    // the given CallBackFunction.
    mBridgeWebView.registerHandler(ENUM_NATIVE_FUN_NAMES.getQuesInfo.name(), new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        onEditInfoCallback(function);
      }
    });

    mBridgeWebView.registerHandler(ENUM_NATIVE_FUN_NAMES.getAnswerInfo.name(), new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        onEditInfoCallback(function);
      }
    });

    // Opens the native player for the url the page sends; a message without "url" is ignored.
    mBridgeWebView.registerHandler(ENUM_NATIVE_FUN_NAMES.setPlayVideo.name(), new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        try {

          JSONObject message = new JSONObject(data);
          String url = message.getString("url");

          Utils.watchVideo(AbsRichTextEditorActivity.this, url);

        } catch (JSONException e) {
        }
      }
    });


    // The page asks for an image as base64. The reply echoes the request's key so the page can
    // match it, e.g. {"key":"k1","url":"u"} is answered with {"key":"k1","url":<string from
    // toJpegDataUri>}. The reply is sent from onResourceReady, after Glide finishes loading.
    mBridgeWebView.registerHandler(ENUM_NATIVE_FUN_NAMES.getBase64.name(), new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        try {
          JSONObject message = new JSONObject(data);
          String key = message.getString("key");
          String url = message.getString("url");

          Glide.with(AbsRichTextEditorActivity.this)
              .asBitmap()
              .load(GlideSDK.imageRealUrl(null, url))
              .into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource,
                    @Nullable Transition<? super Bitmap> transition) {
                  try {
                    String base64 = BitmapUtils.toJpegDataUri(resource);

                    JSONObject localFile = new JSONObject();

                    localFile.put("key", key);
                    localFile.put("url", base64);

                    function.onCallBack(localFile.toString());

                  } catch (IOException e) {
                    e.printStackTrace();
                  } catch (JSONException e) {
                    e.printStackTrace();
                  }
                }


                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
              });

        } catch (JSONException e) {
          e.printStackTrace();
        }

      }
    });

    mBridgeWebView.registerHandler("showSoftInput", new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        showSoftInput();
      }
    });

    mBridgeWebView.registerHandler("hideSoftInput", new BridgeHandler() {
      @Override
      public void handler(String data, CallBackFunction function) {
        hideSoftInput();
      }
    });

    // The keyboard is opened as soon as the screen is created, without waiting for the page to
    // ask.
    showSoftInput();
  }


  /**
   * Called first in onCreate, so it must return a ready TitleBar by then.
   */
  public abstract TitleBar getTitleBar();

  @Override
  public void bindView() {
    mBridgeWebView = findView(R.id.bridge_web_view);
  }

  private void initPermission() {

    // The storage permission flow: if permission is denied, a custom dialog offers the system
    // settings page; once it is granted, onNoProblem opens the picker.
    mOpenCameraPermission =
        new EasyPermission(this, OPEN_CAMERA_PERMISSION_REQUEST_CODE, OPEN_CAMERA_PERMISSIONS);

    mOpenCameraPermission.setOnOpenCustomDialogListener(
        new EasyPermission.OnOpenCustomDialogListener() {
          @Override
          public void open(String title, String message, int requestCode) {
            WelranexDialog.Builder builder = new WelranexDialog.Builder(AbsRichTextEditorActivity.this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setConfirmText(getString(R.string.go_to_settings_access));
            builder.setCancelText(getString(R.string.go_it));
            builder.setOnItemsClickListener(new WelranexDialog.OnItemsClickListener() {
              @Override
              public void ok() {
                // Opens settings with requestCode; returning from there reaches onActivityResult
                // with the same code, which calls onUserRequestResult.
                EasyPermission.openSystemSettingPage(AbsRichTextEditorActivity.this, requestCode);
              }

              @Override
              public void cancel() {
              }
            });
            builder.build().show();
          }
        });

    mOpenCameraPermission.setOnNoProblemListener(new EasyPermission.OnNoProblemListener() {
      @Override
      public void onNoProblem() {
        // Lets the user pick up to 9 files of any MIME type; the result comes back under
        // ALBUM_ACTIVITY_REQUEST_CODE.
        Matisse.from(AbsRichTextEditorActivity.this)
            .welranexChoose(MimeType.ofAll(), Constants.FILE_PROVIDER_AUTHORITY) // 选择 mime 的类型
            .maxSelectable(9) // 图片选择的最多数量
            .forResult(ALBUM_ACTIVITY_REQUEST_CODE);
      }
    });
  }

  private void initRichTextEditorBar() {
    mRichTextEditorBar = findView(R.id.rich_text_editor_bar);
    // This activity receives the toolbar's callbacks (onFont, onImage, onVideo, onLink,
    // onIdentity).
    mRichTextEditorBar.setOnActionListener(this);
  }

  @Override
  public void onFont(String code) {
    try {
      JSONObject message = new JSONObject();
      message.put("code", code);
      mBridgeWebView.callHandler(ENUM_JS_FUN_NAMES.setFontStyle.name(), message.toString(), new CallBackFunction() {
        @Override
        public void onCallBack(String data) {
        }
      });

    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  @Override
  public void onImage() {
    // 相册
    mOpenCameraPermission.check();

  }

  /**
   * Expects the progress loader already shown by onActivityResult, so an empty or null list only
   * dismisses it. Otherwise all files go up in one request; on success the images are inserted
   * before they are recorded.
   */
  private void uploadImage(List<File> files) {
    if (files == null || files.size() == 0) {
      dismissProgressLoading();
      return;
    }

    showProgressLoading();
    NQuesFileUploadKits.getInstance()
        .uploadNQuesFile(files.toArray(new File[files.size()]),
            new FileUploadKits.Callback() {
              @Override
              public void success(List<RemoteFile> remoteFile) {
                dismissProgressLoading();
                // 本地文件转远程文件
                onGetImage(remoteFile);

                mAllUploadAttachment.addAll(remoteFile);
              }

              @Override
              public void error(Throwable e) {
                dismissProgressLoading();
                ToastUtils.show(e.getMessage());
              }

              @Override
              public void progress(long bytesRead, long contentLength) {

              }
            });

  }

  /**
   * Builds one item per file, in list order, and sends them in a single insertMedia call. Two
   * files give [{"type":"IMAGE","url":u1,"id":i1},{"type":"IMAGE","url":u2,"id":i2}].
   */
  public void onGetImage(List<RemoteFile> remoteFile) {
    try {
      JSONArray array = new JSONArray();

      for (RemoteFile file : remoteFile) {
        JSONObject object = new JSONObject();
        object.put("type", "IMAGE");
        object.put("url", file.getUrl());
        object.put("id", file.getId());
        array.put(object);
      }

      mBridgeWebView.callHandler(ENUM_JS_FUN_NAMES.insertMedia.name(),array.toString(), new CallBackFunction() {
        @Override
        public void onCallBack(String data) {
        }
      });

    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  @Override
  public void onVideo() {
    // 1: 录像
    CameraActivity.go(this, REQUEST_CAMERA_CODE, CameraActivity.RECORD_VIDEO_MODE);
  }

  /**
   * Sends a one-element insertMedia array; the poster image goes under meta.poster, e.g.
   * [{"type":"VIDEO","url":u,"id":i,"meta":{"poster":p}}].
   */
  public void onGetVideo(String id, String url, String base64) {

    try {

      JSONObject object = new JSONObject();
      object.put("type", "VIDEO");
      object.put("url", url);
      object.put("id", id);

      JSONObject meta = new JSONObject();
      meta.put("poster", base64);
      object.put("meta", meta);

      JSONArray array = new JSONArray();
      array.put(object);

      mBridgeWebView.callHandler(ENUM_JS_FUN_NAMES.insertMedia.name(), array.toString(), new CallBackFunction() {
        @Override
        public void onCallBack(String data) {
        }
      });

    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  /**
   * Uploads a single file and uses only the first returned RemoteFile. The loader is dismissed
   * before the poster is built, so the video appears in the page later.
   */
  private void uploadVideo(File file) {
    showProgressLoading();
    NQuesFileUploadKits.getInstance().uploadNQuesFile(file, new FileUploadKits.Callback() {
      @Override
      public void success(List<RemoteFile> remoteFile) {
        dismissProgressLoading();

        RemoteFile firstFile = remoteFile.get(0);

        uploadVideoSuccess(file, firstFile);

      }

      @Override
      public void error(Throwable e) {
        dismissProgressLoading();
        ToastUtils.show(e.getMessage());
      }

      @Override
      public void progress(long bytesRead, long contentLength) {

      }
    });
  }

  /**
   * Glide decodes a frame of the local video file to build the poster. The video is inserted and
   * recorded only after conversion succeeds; an IOException leaves it out of both the page and
   * mAllUploadAttachment.
   */
  private void uploadVideoSuccess(File file, RemoteFile remoteFile) {

    Glide.with(this)
        .asBitmap()
        .load(file)
        .into(new CustomTarget<Bitmap>() {
          @Override
          public void onResourceReady(@NonNull Bitmap resource,
              @Nullable Transition<? super Bitmap> transition) {
            try {
              String base64 = BitmapUtils.toJpegDataUri(resource);

              onGetVideo(remoteFile.getId(), remoteFile.getUrl(), base64);
              mAllUploadAttachment.add(remoteFile);

            } catch (IOException e) {
              e.printStackTrace();
            }
          }

          @Override
          public void onLoadCleared(@Nullable Drawable placeholder) {

          }
        });

  }

  @Override
  public void onLink() {
    // 插入链接
    InputLinkActivity.go(this, REQ_LINK_CODE);
  }

  /**
   * Inserts a ZLINK item with an empty url, carrying the text only as its name, e.g.
   * [{"type":"ZLINK","url":"","name":"abc"}].
   */
  public void onGetLink(String linkName) {

    try {
      JSONObject object = new JSONObject();
      object.put("type", "ZLINK");
      object.put("url", "");
      object.put("name", linkName);

      JSONArray array = new JSONArray();
      array.put(object);

      mBridgeWebView.callHandler(ENUM_JS_FUN_NAMES.insertMedia.name(), array.toString(), new CallBackFunction() {
        @Override
        public void onCallBack(String data) {
        }
      });

    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  @Override
  public void onIdentity(boolean anonymity) {
    // 设置当前用户的身份
    InputIdentityActivity.go(this, REQ_IDENTITY_CODE, anonymity);
  }


  public abstract void onEditInfoCallback(CallBackFunction function);

  /**
   * Called by requestTitleAndRichText with the page's content, the stored reference fields and the
   * toolbar's anonymity flag.
   */
  public abstract void submit(
      String title, String content, String refTitle, String refLink,
      String[] attachments, String[] delAttachments, boolean anonymity
  );

  public abstract void fetchInfo(
      String title,
      String content,
      String refTitle,
      String refLink,
      String[] attachments,
      boolean isAnonymous
  );

  public abstract String getUrl();


  /**
   * Reads the page through getInfo and then calls submit. "title", "content" and "attachments" are
   * required; "delAttachments" is optional. {"title":"T","content":"C","attachments":["a","b"]}
   * gives attachments ["a","b"] and delAttachments []. If a required key is missing, submit is not
   * called.
   */
  public void requestTitleAndRichText() {
    mBridgeWebView.callHandler(ENUM_JS_FUN_NAMES.getInfo.name(), "", new CallBackFunction() {
      @Override
      public void onCallBack(String data) {
        try {
          JSONObject message = new JSONObject(data);

          String title = message.getString("title");
          String content = message.getString("content");

          JSONArray attachmentsJSONArray = message.getJSONArray("attachments");
          String[] attachments = new String[attachmentsJSONArray.length()];

          for (int i = 0; i < attachmentsJSONArray.length(); i++) {
            attachments[i] = attachmentsJSONArray.getString(i);
          }

          String[] delAttachments = new String[0];
          if (message.has("delAttachments")) {
            JSONArray removeAttachmentsJSONArray = message.getJSONArray("delAttachments");
            delAttachments = new String[removeAttachmentsJSONArray.length()];

            for (int i = 0; i < removeAttachmentsJSONArray.length(); i++) {
              delAttachments[i] = removeAttachmentsJSONArray.getString(i);
            }
          }

          submit(title,
              content,
              mRefTitle,
              mRefLink,
              attachments,
              delAttachments,
              mRichTextEditorBar.isAnonymous()
              );

        } catch (JSONException e) {
          e.printStackTrace();
        }

      }
    });
  }

  /**
   * Same read as requestTitleAndRichText, but it ignores delAttachments and calls fetchInfo. A
   * malformed reply is dropped silently.
   */
  public void fetchTitleAndRichText() {
    mBridgeWebView.callHandler(ENUM_JS_FUN_NAMES.getInfo.name(), "", new CallBackFunction() {
      @Override
      public void onCallBack(String data) {
        try {
          JSONObject message = new JSONObject(data);

          String title = message.getString("title");
          String content = message.getString("content");

          JSONArray attachmentsJSONArray = message.getJSONArray("attachments");
          String[] attachments = new String[attachmentsJSONArray.length()];

          for (int i = 0; i < attachmentsJSONArray.length(); i++) {
            attachments[i] = attachmentsJSONArray.getString(i);
          }

          fetchInfo(title, content, mRefTitle, mRefLink, attachments,
              mRichTextEditorBar.isAnonymous());

        } catch (JSONException e) {
        }

      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    mBridgeWebView.onResume();
    mBridgeWebView.resumeTimers();

    mBridgeWebView.requestFocus();
    BuryPoint.trackEnterPage(getClass().getName());
  }

  private void showSoftInput() {
    // The web view is focused first so the input method attaches to it.
    mBridgeWebView.requestFocus();
    //调用系统输入法
    InputMethodManager inputManager =
        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    inputManager.showSoftInput(mBridgeWebView, 0);
  }

  @Override
  protected void onPause() {
    super.onPause();
    mBridgeWebView.onPause();
    mBridgeWebView.pauseTimers();
    hideSoftInput();
    BuryPoint.trackExitPage(getClass().getName());
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    ViewUtils.clearWebView(mBridgeWebView);
    NQuesFileUploadKits.getInstance().cancel();
  }

  /**
   * Only results carrying the EasyPermission code are forwarded; other codes go only to the
   * superclass.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == mOpenCameraPermission.getCode()) {
      mOpenCameraPermission.onRequestPermissionsResult(permissions, grantResults);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Returning from the settings page lets EasyPermission check the permissions again.
    if (requestCode == mOpenCameraPermission.getCode()) {
      mOpenCameraPermission.onUserRequestResult();
    } else if (requestCode == ALBUM_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK
        && data != null) {

      // The loader is shown before processing. The processing callback decides whether the
      // selection goes to uploadVideo or uploadImage, and the user's original-image choice is
      // passed along.
      List<Uri> uris = Matisse.obtainResult(data);

      showProgressLoading();

      MediaFileProcessUtils.handleMediaFiles(this, uris,
          new MediaFileProcessUtils.Callback() {
            @Override
            public void videoOk(File file) {
              // 上传视频

              uploadVideo(file);
            }

            @Override
            public void pictureOk(List<File> files) {
              // 上传图片

              uploadImage(files);
            }

            @Override
            public void error(Throwable e) {
              dismissProgressLoading();

              ToastUtils.show(e.getMessage());
            }
          }, Matisse.obtainOriginalState(data));
    } else if (requestCode == REQUEST_CAMERA_CODE && resultCode == RESULT_OK && data != null) {
      // The camera returns a file path and a type. A type matching neither IMAGE_TYPE nor
      // VIDEO_TYPE, including the default -1, uploads nothing.
      String path = data.getStringExtra("path");
      int type = data.getIntExtra("type", -1);

      // 0: 拍照, 1: 录像
      if (type == CameraActivity.IMAGE_TYPE) {
        // The single photo is wrapped in a one-element Uri list so it goes through the same
        // processing as album picks, but without an original-state flag.
        ArrayList<Uri> uris = new ArrayList<Uri>() {{
          add(Uri.fromFile(new File(path)));
        }};

        showProgressLoading();
        MediaFileProcessUtils.handleMediaFiles(this, uris,
            new MediaFileProcessUtils.Callback() {
              @Override
              public void videoOk(File file) {
                // 上传视频

                uploadVideo(file);
              }

              @Override
              public void pictureOk(List<File> files) {
                // 上传图片

                uploadImage(files);
              }

              @Override
              public void error(Throwable e) {
                dismissProgressLoading();

                ToastUtils.show(e.getMessage());
              }
            });
      } else if (type == CameraActivity.VIDEO_TYPE) {
        // Recorded videos skip processing and are uploaded straight from the camera's path.
        uploadVideo(new File(path));
      }

    } else if (requestCode == REQ_LINK_CODE && resultCode == RESULT_OK && data != null) {
      String link = data.getStringExtra(InputLinkActivity.LINK);

      // The same string is used as both the reference title and the reference link.
      mRefTitle = link;
      mRefLink = link;

      onGetLink(link);
    } else if (requestCode == REQ_IDENTITY_CODE && resultCode == RESULT_OK && data != null) {
      // The flag defaults to false (not anonymous) if the extra is missing.
      boolean anonymity = data.getBooleanExtra(InputIdentityActivity.IS_ANONYMITY, false);

      mRichTextEditorBar.setAnonymous(anonymity);
    }
  }

  @Override
  protected void onStop() {
    // Hides the keyboard again when the activity stops, not only when it pauses.
    super.onStop();
    hideSoftInput();
  }




}
