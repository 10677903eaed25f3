/*
 * Static helpers shared by the app's screens: they fill user header and certification views, draw
 * star ratings, resolve file names from content Uris and copy them to local storage, set up small
 * media and trace lists, and send taps on traces, attachments and profile views to the matching
 * Router, web or media screen. Login and profile-completion checks read TokenL3Cache and the
 * cached UserL3Cache user at call time, so their answers follow whatever those caches hold when
 * asked. Most view helpers bind a listener that captures the given data and reads it again on each
 * click. Several click paths cast the supplied Context to Activity, so callers must pass an
 * Activity.
 */
package com.welranex.nques.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.welranex.core.Constants;
import com.welranex.core.ProxyApplication;
import com.welranex.core.device.ScreenInfo;
import com.welranex.core.download.DownloadManager;
import com.welranex.core.http.token.TokenL3Cache;
import com.welranex.core.upload.RemoteFile;
import com.welranex.core.utils.BitmapUtils;
import com.welranex.core.utils.FileUtils;
import com.welranex.core.utils.MediaFile;
import com.welranex.core.utils.OpenFileUtils;
import com.welranex.core.utils.StringUtils;
import com.welranex.core.utils.ViewUtils;
import com.welranex.exoplayer.WatchMediaActivity;
import com.welranex.nques.common.architecture.base.BaseSSActivity;
import com.welranex.nques.common.cache.UserL3Cache;
import com.welranex.nques.common.datamodel.http.dto.OwnerDto;
import com.welranex.nques.common.datamodel.http.dto.event.EventsDto;
import com.welranex.nques.common.datamodel.http.dto.ques.trace.TraceDto;
import com.welranex.nques.common.glide.GlideSDK;
import com.welranex.nques.common.route.Router;
import com.welranex.nques.common.ui.mediagrid.MediaLoaderView;
import com.welranex.nques.common.ui.mediagrid.MediaLoaderView2;
import com.welranex.nques.common.web.CommonH5WebActivity;
import com.welranex.widget.dialog.CreateNqDialog;
import com.welranex.widget.imageview.CircleImageView;
import com.welranex.widget.pdf.PdfReadActivity;
import com.welranex.widget.recyclerview.DividerItemDecoration;
import com.welranex.widget.recyclerview.RecyclerViewHelper;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds no state; every member is static and works only on the arguments, the caches and the
 * application context.
 */
public class Utils {

  /**
   * Shorthand for a non-anonymous header.
   */
  public static void setOtherHeadPortrait_Name_Certification(Context context, CircleImageView headPortrait, TextView nameTv, TextView certificationTv, OwnerDto owner){
    setOtherHeadPortrait_Name_Certification(context, headPortrait, nameTv, certificationTv,owner,false);
  }

  /**
   * Shorthand that has no separate organisation badge image, so any badge is drawn on the name
   * text itself.
   */
  public static void setOtherHeadPortrait_Name_Certification(Context context, CircleImageView headPortrait, TextView nameTv, TextView certificationTv, OwnerDto owner, boolean anonymity) {
    setOtherHeadPortrait_Name_Certification(context,headPortrait,nameTv,certificationTv,null,owner,anonymity);
  }


  /**
   * When anonymity is set, the owner is ignored and a fixed anonymous name and icon are shown.
   * Otherwise the name comes from the owner, and the certification line and badge are handled by
   * showCertificationInfo. The avatar is loaded from the owner's URL, or from an empty string when
   * the owner is null.
   */
  public static void setOtherHeadPortrait_Name_Certification(Context context, CircleImageView headPortrait, TextView nameTv, TextView certificationTv,ImageView orgCertificationImage, OwnerDto owner, boolean anonymity) {

    // The certification line is hidden, and so is the badge: through the image when one is given,
    // or by clearing the name's compound drawables when it is not.
    if (anonymity) {
      nameTv.setText(context.getString(R.string.anonymity));
      Glide.with(context).load(R.drawable.ui_component_anonymity_head_portrait_icon).into(headPortrait);
      certificationTv.setVisibility(View.GONE);
      if(null!=orgCertificationImage){
        orgCertificationImage.setVisibility(View.GONE);
      }else{
        nameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
      }
    } else {
      // The badge image is made visible again here because a reused view may have been hidden by
      // an earlier anonymous bind. showCertificationInfo then decides what it shows.
      if(null!=orgCertificationImage){
        orgCertificationImage.setVisibility(View.VISIBLE);
      }
      // Clear the name first so a null owner leaves no stale name from a recycled row.
      nameTv.setText("");

      if (owner!=null) {
        nameTv.setText(StringUtils.standardPrint(owner.getDisplayName()));
        // A memberType of 1 is passed as the person flag, which picks the person badge over the
        // organisation badge.
        showCertificationInfo(nameTv,certificationTv,orgCertificationImage,StringUtils.standardPrint(owner.getOrganization()),owner.isCertified(),1==owner.getMemberType());
      }

      String avatarUrl = owner!=null?owner.getAvatarUrl():"";
      // The text already in the name view is passed along with the URL, so a null owner gives an
      // empty URL and an empty name.
      GlideSDK.showUserHeadPortrait(context, headPortrait,avatarUrl,nameTv.getText().toString());
    }
  }

  /**
   * 设置评分级别
   * @param context
   * @param img
   * @param score
   */
  public static void setScoreLevelBitmap(Context context, ImageView img, float score) {

    // The bitmap is always built, even for a zero score, which then only hides the view.
    img.setImageBitmap(getScoreBitmap(context, score));

    if (score == 0) {
      img.setVisibility(View.GONE);
    } else {
      img.setVisibility(View.VISIBLE);
    }
  }

  /**
   * 获取评分Bitmap,共5颗星
   * @param context
   * @param score     评分
   * @return
   */
  public static Bitmap getScoreBitmap(Context context, float score) {
    // Scores are halved onto five stars. Example: 7 gives 3.5, so slots 0–2 take the full star,
    // slot 3 has 0.5 left, and slot 4 starts at −0.5 and is clamped to 0.
    float star = score / 2;
    int num = 5;
    // Each call decodes fresh bitmaps, so recycling them below cannot affect other callers.
    Bitmap emptyStarBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.ui_component_score_star_empty_icon);
    Bitmap fullStarBit = BitmapFactory.decodeResource(context.getResources(), R.drawable.ui_component_score_star_full_icon);
    // Five empty stars joined side by side form the background strip that the partial full stars
    // are merged over.
    Bitmap emptyStarsBit = BitmapUtils.join(emptyStarBit, emptyStarBit, emptyStarBit, emptyStarBit, emptyStarBit);
    Bitmap[] fullBitmap = new Bitmap[num];
    List<Bitmap> bitmapList = new ArrayList<>();
    for (int i = 0; i < num; i++) {
      if (star >= 1) {
        fullBitmap[i] = fullStarBit;
        star -= 1;
      } else {
        if (star < 0) {
          star = 0;
        }
        // The value handed to clip is the star width times (1 − remaining fraction). For 0.5 that
        // is half the width, and for a clamped 0 it is the whole width.
        float b = emptyStarBit.getWidth() * (1 - star);
        fullBitmap[i] = BitmapUtils.clip(fullStarBit, 0, 0, (int) b, 0);
        bitmapList.add(fullBitmap[i]);
        // Decrementing after a partial star drives every later slot negative, so they are clamped
        // to 0 on the next pass.
        star -= 1;
      }
    }
    // The five slots are joined into one strip and merged over the empty strip. Only scoreBit
    // survives; the intermediate bitmaps are recycled next.
    Bitmap joinedBit = BitmapUtils.join(fullBitmap);
    Bitmap scoreBit = BitmapUtils.merge(joinedBit, emptyStarsBit);
    emptyStarBit.recycle(); //回收图片
    fullStarBit.recycle(); //回收图片
    joinedBit.recycle(); //回收图片
    emptyStarsBit.recycle(); //回收图片
    // Full slots all point at fullStarBit, which is recycled once above, so only the clipped slot
    // bitmaps are tracked and recycled here.
    for(Bitmap bit:bitmapList){
      bit.recycle();
    }
    return scoreBit;
  }

  /**
   * 从系统返回的包含其内容授权信息以及对路径引用的Uri里获取其文件名
   * @param context
   * @param fileUri
   * @return
   */
  public static String getRealFileNameFromUri(Context context, Uri fileUri) {
    // A file or scheme-less Uri gives its path directly. A content Uri is asked for the MediaStore
    // DATA column, and the path is used only if that file exists on disk.
    String path = null;
    String fileScheme = fileUri.getScheme();
    if (null == fileScheme) {
      path = fileUri.getPath();
    } else if (ContentResolver.SCHEME_FILE.equals(fileScheme)) {
      path = fileUri.getPath();
    } else if (ContentResolver.SCHEME_CONTENT.equals(fileScheme)) {
      Cursor cursor = context.getContentResolver().query(fileUri, null, null, null, null);
      if (cursor != null) {
        if (cursor.moveToFirst()) {
          // getColumnIndex returns −1 when the provider has no DATA column, so the path stays null
          // and the display-name lookup below is used.
          int index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
          if (index > -1) {
            path = cursor.getString(index);
          }
        }
        // The cursor is closed whether or not a row was found.
        cursor.close();
      }
    }
    if (path != null) {
      File file = new File(path);
      if (file.exists()) {
        return file.getName();
      }
    }

    // A current-millis string is the fallback when neither the path nor a display name gives a
    // name.
    String name = System.currentTimeMillis() + "";

    // A second query is made because the first one may not have run, for instance for a file Uri.
    Cursor returnCursor =
        context.getContentResolver().query(fileUri, null, null, null, null);
        /*
         * Get the column indexes of the data in the Cursor,
         *     * move to the first row in the Cursor, get the data.
         * */
    if (returnCursor != null) {
      if (returnCursor.moveToFirst()) {
        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);

        if (nameIndex > -1) {
          // The display name is reduced to its last path segment by baseFileName. A display name
          // of "a/b.pdf" gives "b.pdf".
          name = baseFileName(returnCursor.getString(nameIndex), name);
        }
      }
      returnCursor.close();
    }

    return name;
  }

  /**
   * Returns the last path segment of a provider display name. Empty, "." and ".." segments give
   * the fallback, while a null display name gives null.
   */
  private static String baseFileName(String displayName, String fallback) {
    if (displayName == null) {
      return null;
    }
    // new File(..).getName() drops any directory parts the provider put into the name, so the
    // result can be used as a single file name.
    String base = new File(displayName).getName();
    if (base.isEmpty() || ".".equals(base) || "..".equals(base)) {
      return fallback;
    }
    return base;
  }

  /**
   * 获取用户头像图片
   * @param picture
   * @return
   */
  public static String getUserHeadPic(String picture){
    // An empty or null picture gives an empty string rather than a URL.
    String pic = "";
    if (TextUtils.isEmpty(picture)) {
      return pic;
    }

    // The result is the API server URL, then the profile-picture path, then "/" and the picture
    // id.
    pic = String.format("%1s%2s/%3s",Constants.API_SERVER_URL, "/api/base/profile/picture",picture);
    return pic;
  }

  /**
   * The adapter is built like the shared helper's, but each item is sized to an equal share of the
   * screen width so that column items fill a row.
   */
  public static <T> RecyclerViewHelper.WelranexAdapter quickInitImageRecyclerView(RecyclerView recyclerView, int orientation,
      int layoutId, RecyclerViewHelper.Counter counter, float dividerPadding, int dividerColorResId, RecyclerViewHelper.BindViewHolderProxy bindViewHolderProxy,int column) {
    final Context context = recyclerView.getContext();
    RecyclerViewHelper.WelranexAdapter adapter = new RecyclerViewHelper.WelranexAdapter(context, layoutId, counter, bindViewHolderProxy){
      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // The usable width is the screen width less 16dp on each side. For a 1080px screen where
        // 16dp is 48px, that leaves 984px, and 3 columns give (int)(328 + 0.5) = 328px per item.
        float width = ScreenInfo.getScreenWidth(context) - ViewUtils.dp2px(context,16)*2;
        view.setLayoutParams(new ViewGroup.LayoutParams((int) (width * 1.0f/column+0.5f),ViewGroup.LayoutParams.WRAP_CONTENT));

        return new RecyclerViewHelper.WelranexViewHolder(view);
      }
    };
    // A layout manager the caller already set is kept, so only an unset one gets a
    // LinearLayoutManager in the given orientation.
    if (recyclerView.getLayoutManager() == null) {
      LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, orientation, false);
      recyclerView.setLayoutManager(mLayoutManager);
    }
    // The divider is added only when the list has no decorations, so binding the same RecyclerView
    // again does not stack dividers.
    if (recyclerView.getItemDecorationCount() == 0) {
      recyclerView.addItemDecoration(
          new DividerItemDecoration(context, orientation, dividerPadding, dividerColorResId));
    }
    recyclerView.setAdapter(adapter);
    return adapter;
  }

  @Deprecated
  public static RecyclerViewHelper.WelranexAdapter setImageLoadRecyclerView(RecyclerView recyclerView,List<WatchMediaActivity.MediaRes> mediaLoadViews){
   // Builds a horizontal strip of at most three thumbnails. A single item uses the big image view
   // and one column, and anything else uses three columns.
   final RecyclerViewHelper.WelranexAdapter adapter =quickInitImageRecyclerView(recyclerView, LinearLayoutManager.HORIZONTAL, R.layout.ui_component_item_image, new RecyclerViewHelper.Counter() {
      @Override
      public int size() {

        // A null list counts as zero, so onBindView never runs for it and the get calls below
        // never see null.
        if(mediaLoadViews==null){
          return 0;
        }
        if(mediaLoadViews.size()>=3){
          return 3;
        }
        return mediaLoadViews.size();
      }
    },0.f, 0,
        new RecyclerViewHelper.BindViewHolderProxy() {
          @Override
          public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder viewHolder) {

            ImageView image= viewHolder.findView(R.id.image);
            ImageView bigImage = viewHolder.findView(R.id.big_image);
            // With one item, the big image view takes the place of the small one, and the local
            // variable is switched so Glide loads into the visible view.
            if (mediaLoadViews != null && mediaLoadViews.size() == 1){
              bigImage.setVisibility(View.VISIBLE);
              image.setVisibility(View.GONE);
              image = bigImage;
            }else {
              bigImage.setVisibility(View.GONE);
              image.setVisibility(View.VISIBLE);
            }

            final int type = mediaLoadViews.get(position).getType();

            // 2: video
            if(type==2){
              viewHolder.findView(R.id.play_video).setVisibility(View.VISIBLE);
            }else{
              viewHolder.findView(R.id.play_video).setVisibility(View.GONE);
            }

            // Thumbnails load from the remote path with a corner radius of 5.
            GlideSDK.showCornerByUrl(recyclerView.getContext(),image, mediaLoadViews.get(position).getRemotePath(),5);

          }
        }, (mediaLoadViews != null && mediaLoadViews.size() == 1?1:3));

    // setHasFixedSize tells the RecyclerView that the item count does not change its own size,
    // which skips relayout on adapter updates.
    recyclerView.setHasFixedSize(true);
    return adapter;

  }

  /**
   * Passes the list on to the custom media view, which does its own layout.
   */
  public static void setImageLoadRecyclerView(MediaLoaderView mediaLoaderView,List<WatchMediaActivity.MediaRes> mediaLoadViews){
    mediaLoaderView.setData(mediaLoadViews);

  }



  /**
   * Same as the MediaLoaderView overload, for the second media view type.
   */
  public static void setImageLoadRecyclerView(MediaLoaderView2 mediaLoaderView,List<WatchMediaActivity.MediaRes> mediaLoadViews){
    mediaLoaderView.setData(mediaLoadViews);

  }





  /**
   * The RecyclerView's context is cast to Activity, so this must be called for a list shown inside
   * an Activity.
   */
  public static RecyclerViewHelper.WelranexAdapter setTraceRecyclerView(RecyclerView recyclerView, List<TraceDto> list) {
    Activity activity =(Activity) recyclerView.getContext();
    // A vertical list with 10-unit dividers, where each row shows only the trace title.
    RecyclerViewHelper.WelranexAdapter adapter = RecyclerViewHelper.quickInitRecyclerView(recyclerView, RecyclerView.VERTICAL, R.layout.ui_component_item_trace,
        new RecyclerViewHelper.ListCounter(list), 10.f, 0,
        new RecyclerViewHelper.BindViewHolderProxy() {
          @Override
          public void onBindView(int position, RecyclerViewHelper.WelranexViewHolder viewHolder) {
            TextView tv = viewHolder.findView(R.id.tv_trace_name);
            tv.setText(list.get(position).getTitle());
          }
        });
    adapter.setOnItemClickListener(new RecyclerViewHelper.WelranexAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(int position) {
        // The list is read when the click happens, so later changes to the same list object are
        // seen by clicks.
        TraceDto traceDto = list.get(position);
        Utils.clickTraceEvent(activity, traceDto);

      }
    });
    return adapter;
  }

  public static void clickTraceEvent(Activity activity, TraceDto traceDto) {
    // Each LINK_TARGET_* type opens one destination; any other type does nothing. The external
    // link and external browser types both take externalUrl, but the first opens the in-app web
    // page while the second goes to an external app.
    if (traceDto.getTargetType()==Constants.LINK_TARGET_QUESTION_TYPE){
      Router.QuestionRouter.goQuestion(activity, traceDto.getTargetId());
    }else if (traceDto.getTargetType()==Constants.LINK_TARGET_ANSWER_TYPE){
      Router.QuestionRouter.goAnswer(activity, traceDto.getTargetId());
    }else if (traceDto.getTargetType()==Constants.LINK_TARGET_CONFERENCE_TYPE){
      Router.MeetRouter.goForum(activity,traceDto.getTargetId());
    }else if (traceDto.getTargetType()==Constants.LINK_TARGET_EXTERNAL_LINK_TYPE){
      CommonH5WebActivity.go(activity,traceDto.getExternalUrl());
    }else if (traceDto.getTargetType()==Constants.LINK_TARGET_WEBINAR_TYPE){
      Router.OnlineMeetingRouter.goOnlineMeeting(activity,traceDto.getTargetId());
    }else if (traceDto.getTargetType()==Constants.LINK_TARGET_ARTICLE_TYPE){
      Router.MainRouter.goArticleDiscover(activity,traceDto.getTargetId());
    }else if (traceDto.getTargetType()==Constants.LINK_TARGET_TOPIC_SEARCH_TYPE){
      Router.MainRouter.goTopicSearchDiscover(activity,traceDto.getExternalUrl());
    }else if (traceDto.getTargetType()==Constants.LINK_TARGET_TOPICS){
      Router.MainRouter.goDefinedTopicDiscover(activity);
    }else if (traceDto.getTargetType()==Constants.LINK_TARGET_USER_PROFILE){
      Router.UserRouter.goSeeOtherProfile(activity,traceDto.getTargetId());
    }
    else if(traceDto.getTargetType()==Constants.LINK_TARGET_EXTERNAL_BROWSER_TYPE){
      Utils.goBrowser(activity,traceDto.getExternalUrl());
    }else if(traceDto.getTargetType()==Constants.LINK_TARGET_HOME_QUESTIONS_TYPE){
      Router.MainRouter.goQuestion(activity);
    }else if(traceDto.getTargetType()==Constants.LINK_TARGET_HOME_DISCOVER_READ_TYPE){
      Router.MainRouter.goDiscover(activity);
    }else if(traceDto.getTargetType()==Constants.LINK_TARGET_HOME_DISCOVER_TRENDING_TYPE){
      Router.MainRouter.goDiscover(activity);
    }else if(traceDto.getTargetType()==Constants.LINK_TARGET_HOME_ME_TYPE){
      Router.MainRouter.goMe(activity);
    }else if(traceDto.getTargetType()==Constants.LINK_TARGET_EDIT_PROFILES_TYPE){
      // With no cached user, the type is 0. A cached personal user goes to the personal profile
      // editor, and every other type, including that 0, goes to the organisation editor.
      UserL3Cache.User userL3Cache=UserL3Cache.getInstance().getCache();
      int type=userL3Cache!=null?userL3Cache.getUserType():0;
      if(type==UserL3Cache.User.PER_TYPE){ //普通用户
        Router.UserRouter.goMakeProfile(activity);
      }else{
        Router.UserRouter.goMakeOrgProfile(activity);
      }
    }else if(traceDto.getTargetType()==Constants.LINK_TARGET_MESSAGES_TYPE){
      Router.MainRouter.goMessageNotice(activity);
    }else if(traceDto.getTargetType()==Constants.LINK_TARGET_SEARCH_TYPE){
      Router.SearchRouter.goToSearchHome(activity,"");
    }
  }

  /**
   * Maps a parent type number straight to a screen: 0 question, 1 answer, 2 forum, 4 online
   * meeting. Any other number, 3 included, does nothing.
   */
  public static void clickParentLink(Activity activity, int type, String id) {

    if(type ==0){
      Router.QuestionRouter.goQuestion(activity, id);
    }else if(type==1){
      Router.QuestionRouter.goAnswer(activity, id);
    }else if(type==2){
      Router.MeetRouter.goForum(activity,id);
    }
    else if(type==4){
      Router.OnlineMeetingRouter.goOnlineMeeting(activity,id);
    }

  }


  /**
   * Opens an attachment by the type guessed from its file name: PDFs open in the reader, images
   * and videos open in the media viewer, and any other file is downloaded and opened from local
   * storage.
   */
  public static void clickAttachFileEvent(Activity activity, RemoteFile file) {
    String name = file.getFileName();
    String url = file.getUrl();
    // getFileType can return null for unknown names, so every branch checks for null before
    // reading fileType.
    MediaFile.MediaFileType fileType = MediaFile.getFileType(name);
    if (fileType != null && fileType.fileType == MediaFile.FILE_TYPE_PDF) {
      PdfReadActivity.go(activity, name, url);
    } else if (fileType != null && (MediaFile.isImageFileType(fileType.fileType) || MediaFile.isVideoFileType(fileType.fileType))) {
      // The viewer gets a one-item list starting at index 0. Type 1 marks an image and 2 a video.
      WatchMediaActivity.go(activity, new ArrayList<WatchMediaActivity.MediaRes>() {{
        WatchMediaActivity.MediaRes res = new WatchMediaActivity.MediaRes();
        res.setType(MediaFile.isImageFileType(fileType.fileType)?1:2);
        res.setRemotePath(url);
        add(res);
      }}, 0);
    } else {
      DownloadManager.getInstance().download(activity, file.getUrl(), new DownloadManager.Callback() {
        @Override
        public void onStart() {
          // The loading indicator appears only when the activity is a BaseSSActivity. onFinish
          // hides it on the same condition, which covers both success and failure.
          if (activity instanceof BaseSSActivity) {
            ((BaseSSActivity) activity).showProgressLoading();
          }
        }

        @Override
        public void onProgress(long current, long total) {
        }

        @Override
        public void onSuccess(File file) {
          // The file handed to onSuccess is the downloaded local file, which shadows the
          // RemoteFile parameter of the same name.
          OpenFileUtils.openFileByPath(activity,file);
        }

        @Override
        public void onFailure() {
          ToastUtils.show(ProxyApplication.get().getText(R.string.download_failed));
        }

        @Override
        public void onFinish() {
          if (activity instanceof BaseSSActivity) {
            ((BaseSSActivity) (activity)).dismissProgressLoading();
          }
        }
      });
    }
  }

  /**
   * Uses a plain click listener, unlike the overloads below, which go through
   * ViewUtils.setCustomClickListener.
   */
  public static void seeUserProfile(View view, String userId) {
    view.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The view's own context is used at click time, so the listener keeps no reference to the
        // caller's context.
        Router.UserRouter.goSeeOtherProfile(view.getContext(), userId);
      }
    });
  }

  public static void seeUserProfile(View view, String id, String name) {
    ViewUtils.setCustomClickListener(view, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Router.UserRouter.goSeeOtherProfile(view.getContext(), id, name);
      }
    });
  }

  /**
   * ownerDto is read when the click happens, not when this is called. An empty string is passed
   * between the anonymous flag and anonymousUserId.
   */
  public static void seeUserProfile(View view, OwnerDto ownerDto, boolean anonymous, String anonymousUserId) {
    ViewUtils.setCustomClickListener(view, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Router.UserRouter.goSeeOtherProfile(view.getContext(), ownerDto.getId(),ownerDto.getDisplayName(), anonymous, "", anonymousUserId);
      }
    });
  }

  /**
   * A header whose owner is unknown opens no profile. A null listener alone would leave the view
   * clickable, so it would swallow taps meant for the row.
   */
  public static void seeNoUserProfile(View view) {
    view.setOnClickListener(null);
    view.setClickable(false);
  }

  /**
   * All three dialog choices follow the same gate: a logged-out user goes to login, a logged-in
   * user with an incomplete profile goes to the profile editor, and only then does the create
   * screen open.
   */
  public static void showCreateNqDialog(Activity activity){
    CreateNqDialog.Builder builder = new CreateNqDialog.Builder(activity);
    builder.setCancelable(true);
    builder.setCanceledOnTouchOutside(true);
    builder.setOnCreateProjectListener(new CreateNqDialog.OnCreateProjectListener() {
      @Override
      public void ques() {
        if(TokenL3Cache.isLogin()){
          if(Utils.isCompleted()){
            Router.QuestionRouter.goCreateQuestion(activity);

          }else{
            Router.UserRouter.goMakeProfile(activity);
          }
        }else{
          Router.UserRouter.goLogin(activity);
        }


      }

      @Override
      public void forum() {
        if(TokenL3Cache.isLogin()){
          if(Utils.isCompleted()){
            // 0 selects the forum create flow, and the webinar choice below passes 1 to the same
            // screen.
            Router.MeetRouter.goCreateMeet(activity,0);
          }else{
            Router.UserRouter.goMakeProfile(activity);
          }
        }else{
          Router.UserRouter.goLogin(activity);
        }
        


      }

      @Override
      public void webinar() {
        if(TokenL3Cache.isLogin()){
          if(Utils.isCompleted()){

            Router.MeetRouter.goCreateMeet(activity,1);
          }else{
            Router.UserRouter.goMakeProfile(activity);
          }
        }else{
          Router.UserRouter.goLogin(activity);
        }
      }
    });
    // The dialog can be closed by back or by an outside touch, with nothing chosen.
    builder.build().show();
  }

  /**
   * 是否登录
   *
   * @return
   */
  public static boolean isLogin() {
    return TokenL3Cache.isLogin();
  }

  /**
   * With no cached user, the result is false rather than an exception.
   */
  public static boolean isCertified() {
    UserL3Cache.User userL3Cache = UserL3Cache.getInstance().getCache();
    return userL3Cache==null?false:userL3Cache.isCertified();
  }

  /**
   * 是否完善个人信息
   *
   * @return
   */
  public static boolean isCompleted() {
    UserL3Cache.User userL3Cache = UserL3Cache.getInstance().getCache();
    // With no cached user, the result is false, so showCreateNqDialog treats a missing cache as an
    // incomplete profile.
    return userL3Cache==null?false:userL3Cache.isCompleted();
  }



  /**
   * 获取对应id、title、type的ReferenceLink对象
   *
   * @param id
   * @param title
   * @param type
   * @return
   */
  public static Map<String, Object> getReferenceLink(String id, String title, int type,String externalUrl) {
    // The map keys are the field names of a reference link. The type is stored boxed as an Integer
    // under "targetType".
    Map<String, Object> item = new HashMap<>();
    item.put("id", id);
    item.put("title", title);
    item.put("targetType", type);
    item.put("externalUrl", externalUrl);
    return item;
  }


  @Deprecated
  public static void showCertificationInfo(TextView txtV, String info, boolean certification) {
    Context context = txtV.getContext();
    // Only the certified icon is applied. In the uncertified branch the text is replaced with the
    // "not verified" string, the drawables are cleared, and visibility is left as it was.
    Drawable selectedImg = context.getResources().getDrawable(R.drawable.ui_component_user_certification_ok_icon, null);
    Drawable unselectedImg = context.getResources().getDrawable(R.drawable.ui_component_user_certification_fail_icon, null);
    txtV.setText(info);
    txtV.setCompoundDrawablePadding(ViewUtils.dp2px(context,5));
    if (certification) {
      txtV.setCompoundDrawablesRelativeWithIntrinsicBounds(selectedImg, null, null, null);
      txtV.setVisibility(View.VISIBLE);
    } else {
      //没有认证
      txtV.setText(txtV.getContext().getString(R.string.not_verified));
      txtV.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
    }
  }

  @Deprecated
  public static void showCertificationInfo(TextView txtV, String info, boolean certification, boolean isPerson) {
    Context context = txtV.getContext();
    Drawable personSelectedImg =  context.getResources().getDrawable(R.drawable.icon_person_certification, null);
    Drawable orgSelectedImg = context.getResources().getDrawable(R.drawable.icon_org_certification,null);
    Drawable unselectedImg = context.getResources().getDrawable(R.drawable.ui_component_user_certification_fail_icon, null);
    txtV.setText(StringUtils.standardPrint(info));
    txtV.setCompoundDrawablePadding(ViewUtils.dp2px(context,5));
    if (certification) {
      if(isPerson){
        txtV.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, personSelectedImg, null);
      }else{
        txtV.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, orgSelectedImg, null);
      }
      txtV.setVisibility(View.VISIBLE);
    } else {
      //没有认证
      txtV.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, unselectedImg, null);
      txtV.setVisibility(View.GONE);
    }
  }

  //true 个人， false 企业
  public static void showCertificationInfo(TextView nameTv, TextView certificationTv, ImageView orgCertificationImage, String info, boolean certification, boolean isPerson) {
    // All three drawables are loaded on each call. Which badge applies is decided by isPerson
    // before the certification check.
    Context context = nameTv.getContext();
    Drawable personSelectedImg =  context.getResources().getDrawable(R.drawable.icon_person_certification, null);
    Drawable orgSelectedImg = context.getResources().getDrawable(R.drawable.icon_org_certification,null);
    Drawable unselectedImg = context.getResources().getDrawable(R.drawable.ui_component_user_certification_fail_icon, null);
    certificationTv.setText(StringUtils.standardPrint(info));
    nameTv.setCompoundDrawablePadding(ViewUtils.dp2px(context,5));
    Drawable currentSelectedImg = isPerson?personSelectedImg:orgSelectedImg;
    if (certification) {
      // Without a separate badge image, the badge is drawn at the end of the name text. With one,
      // the image holds it, and the name's drawables are left alone.
      if(null==orgCertificationImage){
        nameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, currentSelectedImg, null);
      }else{

        orgCertificationImage.setImageDrawable(currentSelectedImg);
      }

      // The certification line is shown only when the organisation text is non-empty after
      // standardPrint, so a certified owner with no organisation shows just the badge.
      if(certificationTv.getText().length()>0){
        certificationTv.setVisibility(View.VISIBLE);
      }else{
        certificationTv.setVisibility(View.GONE);
      }

    } else {
      //没有认证
      if(null==orgCertificationImage){
        // Uncertified owners lose the badge in whichever place it was drawn, and the certification
        // line is hidden.
        nameTv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
      }else{
        orgCertificationImage.setImageDrawable(null);
      }

      certificationTv.setVisibility(View.GONE);
    }
  }


  //true 个人， false 企业
  public static void showCertificationIdentityIcon(TextView txtV, String keywords, boolean isPerson) {
    // Unlike showCertificationInfo, the icon goes at the start of the text and is always shown.
    // isPerson picks only which one.
    Context context = txtV.getContext();
    Drawable personSelectedImg =  context.getResources().getDrawable(R.drawable.icon_person_certification, null);
    Drawable orgSelectedImg = context.getResources().getDrawable(R.drawable.icon_org_certification,null);
    txtV.setText(StringUtils.standardPrint(keywords));
    txtV.setCompoundDrawablePadding(ViewUtils.dp2px(context,5));
    if (isPerson) {
      txtV.setCompoundDrawablesRelativeWithIntrinsicBounds(personSelectedImg, null, null, null);
    } else {
      txtV.setCompoundDrawablesRelativeWithIntrinsicBounds(orgSelectedImg, null, null, null);
    }
  }



  public static void share(Context context, String shareUrl) {
    // Shares the URL as plain text through the system chooser. The "Share" title is fixed and not
    // localised.
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setAction(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);
    context.startActivity(Intent.createChooser(shareIntent, "Share"));
  }


  public static void goBrowser(Context context,String externalUrl){
    // When an app can handle the VIEW intent, the chooser is started as is. Otherwise the default
    // category and NEW_TASK flag are added before the chooser is started.
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    Uri content_url = Uri.parse(externalUrl);
    intent.setData(content_url);
    if (intent.resolveActivity(context.getPackageManager()) != null) {
      context.startActivity(Intent.createChooser(intent, "Choose browser"));
    }else{
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      Intent chooser = Intent.createChooser(intent, "Choose browser");
      chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(chooser);
    }
  }

  /**
   * Picks the card background by where the row sits in the list. For size 3: 0 gets the head, 1
   * the middle and 2 the foot. A position outside 0..size−1 keeps the current background.
   */
  public static void setItemShadowBackground(View view,int position,int size){
    Drawable drawable = null;
    Context context = view.getContext();
    // The single-item case is checked first, because position 0 with size 1 is also the last
    // position and would otherwise get the head.
    if (position == 0&&size == 1) {
      drawable =  context.getDrawable(R.drawable.ui_component_item_complete_shadow_bg);
    }else if (position == 0) {
      drawable =  context.getDrawable(R.drawable.ui_component_item_head_shadow_bg);
    } else if (position > 0&&position<size-1) {
      drawable =   context.getDrawable(R.drawable.ui_component_item_mid_shadow_bg);
    } else if(position == size-1) {
      drawable =  context.getDrawable(R.drawable.ui_component_item_foot_shadow_bg);
    }
    if(drawable!=null){
      view.setBackground(drawable);
    }
  }



  /**
   * Same lookup as the Context overload, but through the application's ContentResolver. A null Uri
   * or any exception, such as a provider refusing the query, gives null.
   */
  public static String getRealFileNameFromUri(Uri fileUri) {
    if (fileUri == null) {
      return null;
    }
    try {
      String path = null;
      String fileScheme = fileUri.getScheme();
      if (null == fileScheme) {
        path = fileUri.getPath();
      } else if (ContentResolver.SCHEME_FILE.equals(fileScheme)) {
        path = fileUri.getPath();
      } else if (ContentResolver.SCHEME_CONTENT.equals(fileScheme)) {
        Cursor cursor =
            ProxyApplication.get().getContentResolver().query(fileUri, null, null, null, null);
        if (cursor != null) {
          if (cursor.moveToFirst()) {
            int index = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            if (index > -1) {
              path = cursor.getString(index);
            }
          }
          cursor.close();
        }
      }
      if (path != null) {
        File file = new File(path);
        if (file.exists()) {
          return file.getName();
        }
      }

      String name = System.currentTimeMillis() + "";

      Cursor returnCursor =
          ProxyApplication.get().getContentResolver().query(fileUri, null, null, null, null);
    /*
     * Get the column indexes of the data in the Cursor,
     *     * move to the first row in the Cursor, get the data.
     * */
      if (returnCursor != null) {
        if (returnCursor.moveToFirst()) {
          int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);

          if (nameIndex > -1) {
            name = baseFileName(returnCursor.getString(nameIndex), name);
          }
        }
        returnCursor.close();
      }

      return name;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * 是否支持google相关
   * @param context
   * @return
   */
  public static boolean isSupportGoogle(Context context){
    // Only ConnectionResult.SUCCESS counts as supported. Every other status from Play Services,
    // including ones the user could resolve, gives false.
    boolean support=true;
    int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context.getApplicationContext());
    if(result!= ConnectionResult.SUCCESS){
      support=false;
    }
    return support;
  }

  /**
   * 将uri文件拷贝到本地
   * @param uriList
   * @param context
   * @return
   */
  public static List<File> copyUriFilesToLocal(List<Uri> uriList, Context context){
    // Copies each Uri to a local file, reusing a file already stored under the same resolved name.
    // The result keeps the input order, less any copy that left no file. Any exception throws away
    // the whole result and returns null.
    try {
      List<File> list = new ArrayList<>(uriList.size());
      for (Uri uri : uriList) {
        String filename = getRealFileNameFromUri(uri);
        // A match by name is trusted as the same content, so two different Uris that resolve to
        // the same name share one local file.
        File file = FileUtils.checkFileByName(ProxyApplication.get(), filename);
        if(null!=file){
          list.add(file);
        } else {
          InputStream inputStream = context.getContentResolver().openInputStream(uri);
          file = FileUtils.newStorageFile(context, filename);
          FileUtils.writeFile(file, inputStream);
          if(null!=file&&file.exists()) {
            list.add(file);
          }
        }
      }
      return list;
    }catch (Exception e){
      return null;
    }
  }

  /**
   * Opens the media viewer on the single video URL.
   */
  public static void watchVideo(Context mContext, String url) {
    WatchMediaActivity.goVideo(mContext,url);
  }

  public static void clickToSeeUserProfile(View view, String userId){
    // An empty id leaves the view's existing listener, if any, unchanged.
    if(!StringUtils.isEmpty(userId)) {
      view.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
          Router.UserRouter.goSeeProfile(view.getContext(), userId);
        }
      });
    }
  }
  
  /**
   * The extension is everything after the last dot. With no dot, lastIndexOf gives −1, so the
   * whole name is compared. "report.final.pdf" gives "pdf", and the comparisons are
   * case-sensitive.
   */
  public static int getIconRes(String fileName){
    int iconRes = 0;
    String fileType = fileName.substring(fileName.lastIndexOf(".")+1);
    if(TextUtils.equals(fileType, "doc") || TextUtils.equals(fileType, "docs") || TextUtils.equals(fileType, "docx")){
      iconRes = R.drawable.ui_component_doc_file_icon;
    }else if(TextUtils.equals(fileType, "ppt") || TextUtils.equals(fileType, "pptx")){
      iconRes = R.drawable.ui_component_ppt_file_icon;
    }else if(TextUtils.equals(fileType, "pdf")){
      iconRes = R.drawable.ui_component_pdf_file_icon;
    }else if(TextUtils.equals(fileType, "xls") || TextUtils.equals(fileType, "xlsx")){
      iconRes = R.drawable.ui_component_xls_file_icon;
    }else if(MediaFile.isImageFileType(fileName)){
      iconRes = R.drawable.ui_component_img_file_icon;
    }else if(MediaFile.isVideoFileType(fileName)){
      iconRes = R.drawable.ui_component_video_file_icon;
    }
    return iconRes;
  }

  /**
   * Restarts the activity with its own intent. The intent's class is set to the activity's class,
   * and both overridePendingTransition and NO_ANIMATION are used to hide the switch.
   */
  public static void resetActivity(Activity activity){
    activity.finish();
    Intent intent = activity.getIntent();
    intent.setClass(activity,activity.getClass());
    activity.overridePendingTransition( 0, 0);
    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    activity.startActivity(intent);

  }
  
  @Deprecated
  public static void showTrace(Context context, TextView txtV, ImageView img, TraceDto traceDto) {
    
    // The title's parent view is the clickable row, which is hidden when there is no trace and
    // shown again otherwise.
    if (traceDto == null) {
      ((View)txtV.getParent()).setVisibility(View.GONE);
    } else {
      txtV.setText(traceDto.getTitle());
      img.setVisibility(View.VISIBLE);
      // Target type 4 gets the webinar icon and 2 the forum icon. Any other type hides the icon
      // but keeps the row clickable through clickTraceEvent.
      if(traceDto.getTargetType()==4){
        img.setImageResource(R.drawable.ui_component_trace_webinar_icon);
      }else if(traceDto.getTargetType()==2){
        img.setImageResource(R.drawable.ui_component_trace_forum_icon);
      }else{
        img.setVisibility(View.GONE);
      }
      ((View)txtV.getParent()).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // The context is cast to Activity only when clicked, so callers must pass an Activity.
          Utils.clickTraceEvent((Activity) context, traceDto);
        }
      });
      ((View)txtV.getParent()).setVisibility(View.VISIBLE);
    }
  }


  public static void showTrace(Context context, TextView txtV, ImageView img, EventsDto eventsDto) {

    if (eventsDto == null) {
      ((View)txtV.getParent()).setVisibility(View.GONE);
    } else {
      txtV.setText(eventsDto.getTitle());
      img.setVisibility(View.VISIBLE);
      // type and id are copied into finals at bind time, so the click uses the values from this
      // bind even if eventsDto changes later.
      final int type = eventsDto.getType();
      final String id=eventsDto.getId();
      if(type == EventsDto.TYPE_FORUM){
        img.setImageResource(R.drawable.ui_component_trace_forum_icon);
      }else if(type == EventsDto.TYPE_WEBINAR){
        img.setImageResource(R.drawable.ui_component_trace_webinar_icon);
      }else{
        img.setVisibility(View.GONE);
      }
      ((View)txtV.getParent()).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          // Only forum and webinar events open a screen. Other types show no icon and ignore taps.
          if(type == EventsDto.TYPE_FORUM){
            Router.MeetRouter.goForum((Activity) context,id);
          }else if(type == EventsDto.TYPE_WEBINAR){
            Router.OnlineMeetingRouter.goOnlineMeeting((Activity) context,id);
          }
        }
      });
      ((View)txtV.getParent()).setVisibility(View.VISIBLE);
    }
  }

  /**
   * Same as showTrace for EventsDto, but it uses the conference and webinar icons instead of the
   * trace icons.
   */
  public static void showTrace2(Context context, TextView txtV, ImageView img, EventsDto eventsDto) {

    if (eventsDto == null) {
      ((View)txtV.getParent()).setVisibility(View.GONE);
    } else {
      txtV.setText(eventsDto.getTitle());
      img.setVisibility(View.VISIBLE);
      final int type = eventsDto.getType();
      final String id=eventsDto.getId();
      if(type == EventsDto.TYPE_FORUM){
        img.setImageResource(R.drawable.icon_conference);
      }else if(type == EventsDto.TYPE_WEBINAR){
        img.setImageResource(R.drawable.icon_webinar);
      }else{
        img.setVisibility(View.GONE);
      }
      ((View)txtV.getParent()).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          if(type == EventsDto.TYPE_FORUM){
            Router.MeetRouter.goForum((Activity) context,id);
          }else if(type == EventsDto.TYPE_WEBINAR){
            Router.OnlineMeetingRouter.goOnlineMeeting((Activity) context,id);
          }
        }
      });
      ((View)txtV.getParent()).setVisibility(View.VISIBLE);
    }
  }






  public static String getShareUrl(int type, String id) {
    // Builds the mobile-web share link. Type 1 and id "abc" give the web server URL followed by
    // "/share?type=1&id=abc&query=back=back-home".
    return String.format("%s/share?type=%d&id=%s&query=%s", Constants.M_WEB_SERVER_URL, type, id,"back=back-home");
  }


  /**
   * 获取总数文本
   * @param count
   * @return
   */
  public static String getCountFormatText(int count){
    // Plain decimal with no grouping or abbreviation: 12345 gives "12345".
    return Integer.toString(count);
  }

  /**
   * 获取总数span样式
   * @return
   */
  public static Object[] getCountSpanStyle(){
    // New span objects are made on each call, so the same span is never set on two texts.
    return new Object[]{
        new ForegroundColorSpan(0xFF002C47)
    };
  }

  /**
   * 获取总数后缀文本span样式
   * @return
   */
  public static Object[] getCountSuffixSpanStyle(){
    return new Object[]{
        new ForegroundColorSpan(0xFF96ACB9)
    };
  }

  /**
   * 设置总数文本view
   * @param countView
   * @param texts
   * @param spanStyles
   */
  public static void setCountText(TextView countView, String[] texts,Object[][] spanStyles){

    // Each texts[i] is styled with the spans in spanStyles[i], so spanStyles needs at least as
    // many rows as texts. Example: {"12", " answers"} puts the first row's spans on 0–2 and the
    // second row's on 2–10.
    int start = 0;
    int end = 0;
    SpannableStringBuilder builder = new SpannableStringBuilder();
    for(int i=0;i<texts.length;i++){
      String text = texts[i];
      builder.append(text);
      for(int j=0;j<spanStyles[i].length;j++){
        Object span = spanStyles[i][j];
        end = start + text.length();
        // EXCLUSIVE_EXCLUSIVE keeps each span from growing onto text appended next to it.
        builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }
      // start moves by each text's length even when its row has no spans, so later ranges stay
      // aligned.
      start += text.length();
    }
    countView.setText(builder);
  }

  /**
   * 设置沉浸式样式
   * @param activity
   */
  public static void setImmersionBar(Activity activity){
    // reset clears any bar settings the activity set earlier. init must come last, since it
    // applies the dark status font, dark navigation icons and white navigation bar.
    ImmersionBar.with(activity).reset()
        .statusBarDarkFont(true).navigationBarDarkIcon(true)
        .navigationBarColor(R.color.ui_component_color_white).init();
  }


}
