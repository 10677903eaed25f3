package com.welranex.nques.common.web.h5protocol;

/**
 * Each constant's name() is its identifier, so renaming a constant changes that string.
 */
public enum Down {
    getToken,
    goNativePage, //打开native页面
    getBase64, //获取文件的base64数据
    openImageViewer, //预览图片
    showProgress,
    dismissProgress,
    showSuccessToast,
    showToast,
    navigateBack,
    showSoftInput,
    chooseMedia, //唤起相册
    openPopup, //打开弹框
    closePopup, //关闭弹框
    getPopupData, //获取弹框内容数据
    getSystemInfo, //获取手机信息
    notificationApp, //app通知消息
    getUserInfo, //获取用户信息
    closeAdModal, //关闭广告
    getAdModalInfo, //广告对象
}
