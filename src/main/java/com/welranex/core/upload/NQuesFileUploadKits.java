package com.welranex.core.upload;

import com.welranex.core.utils.FileUtils;
import com.welranex.core.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * N卷统一文件上传接口工具类
 *
 */
public class NQuesFileUploadKits extends FileUploadKits {

    /**
     * volatile together with the second null check inside the lock makes sure only one fully built
     * instance is published.
     */
    private static volatile NQuesFileUploadKits INSTANCE = null;
    private NQuesFileUploadKits() {}
    /**
     * The caller must still call init(serverUrl) on the returned instance before uploading.
     */
    public static NQuesFileUploadKits getInstance() {
        if(INSTANCE == null) {
            synchronized (NQuesFileUploadKits.class) {
                if(INSTANCE == null) {
                    INSTANCE = new NQuesFileUploadKits();
                }
            }
        }
        return INSTANCE;
    }

    private static final String ASSOCIATE_ID_REQUEST_BODY_KEY = "associateId";

    /** file:上传的数据 */
    private static final String FILE_FORM_DATA_KEY = "file";

    /** associateGuId */
    private static final String ASSOCIATE_GUID_REQUEST_BODY_KEY = "associateGuId";

    /** attachmentAssociateType */
    private static final String ATTACHMENT_ASSOCIATE_TYPE_REQUEST_BODY_KEY = "attachmentAssociateType";

    /** fileName */
    private static final String FILE_NAME_REQUEST_BODY_KEY = "fileName";


    /** md5 */
    private static final String MD5_REQUEST_BODY_KEY = "md5";


    /** associateType:业务编号*/
    private static final String ASSOCIATE_TYPE_REQUEST_BODY_KEY = "associateType";


    /** mediaType */
    private static final String MEDIA_TYPE_REQUEST_BODY_KEY = "mediaType";


    private static final String TAG = "FileUploadKits";


    /** description:描述 */
    private static final String DESCRIPTION_REQUEST_BODY_KEY = "description";

    /** storageMethod:存储类型 */
    private static final String STORAGE_METHOD_REQUEST_BODY_KEY = "storageMethod";

    /**
     * 上传一个文件
     * @param file 文件
     * @param callback 回调
     */
    public void uploadNQuesFile(File file, Callback callback) {
        // All metadata is passed as null, so only the file and its computed name and MD5 are
        // supplied.
        this.uploadNQuesFile(file, null, null, null, null, null, null, null, callback);
    }

    /**
     * 上传一个文件
     * @param file 文件
     * @param associateId 业务编号了
     * @param associateType 业务type
     * @param associateGuId 业务id
     * @param attachmentAssociateType 文件上传点
     * @param description 描述
     * @param mediaType 媒体文件类型
     * @param storageMethod 存储类型
     * @param callback 回调
     */
    public void uploadNQuesFile(File file, String associateId, String associateType, String associateGuId, String attachmentAssociateType,
                                String description, Integer mediaType, Integer storageMethod, Callback callback) {
        // Throws before hashing, because the MD5 is read from the file's contents.
        if(!file.exists()) {
            throw new RuntimeException("File not exists!");
        }
        // The MD5 is computed on the caller's thread, which reads the whole file before the upload
        // thread starts.
        this.uploadNQuesFile(file, file.getName(), StringUtils.bytes2HexString(FileUtils.getMD5FromFile(file)), associateId,
                associateType, associateGuId, attachmentAssociateType, description, mediaType, storageMethod, callback);
    }

    /**
     * 上传一个文件
     * @param file 文件
     * @param fileName 文件名
     * @param md5 文件md5校验值
     * @param associateId 业务id
     * @param associateType 业务type
     * @param associateGuId 业务guid
     * @param attachmentAssociateType 文件上传点
     * @param description 描述
     * @param mediaType 文件媒体类型
     * @param storageMethod 文件存储类型
     * @param callback 回调
     */
    public void uploadNQuesFile(File file, String fileName, String md5, String associateId, String associateType,
                                String associateGuId, String attachmentAssociateType, String description, Integer mediaType,
                                Integer storageMethod, Callback callback) {
        // Checked again because this overload is public and can be called directly with an
        // arbitrary file.
        if(!file.exists()) {
            throw new RuntimeException("File not exists!");
        }
        Map<String, String> params = new HashMap<>();
        params.put(FILE_NAME_REQUEST_BODY_KEY, fileName);
        params.put(MD5_REQUEST_BODY_KEY, md5);
        params.put(ASSOCIATE_ID_REQUEST_BODY_KEY, associateId);
        params.put(ASSOCIATE_TYPE_REQUEST_BODY_KEY, associateType);
        params.put(ASSOCIATE_GUID_REQUEST_BODY_KEY, associateGuId);
        params.put(ATTACHMENT_ASSOCIATE_TYPE_REQUEST_BODY_KEY, attachmentAssociateType);
        params.put(DESCRIPTION_REQUEST_BODY_KEY, description);
        params.put(MEDIA_TYPE_REQUEST_BODY_KEY, mediaType == null ? null : String.valueOf(mediaType));
        params.put(STORAGE_METHOD_REQUEST_BODY_KEY, storageMethod == null ? null : String.valueOf(storageMethod));
        super.upload(file, params, callback);
    }

    /**
     * 上传多个文件
     * @param files 文件列表
     * @param callback 回调
     */
    public void uploadNQuesFile(File[] files, final Callback callback) {
        // Files are not checked for existence here. An empty array gives a multipart body with no
        // parts, which OkHttp's builder rejects with IllegalStateException.
        super.upload(files, new HashMap<String, String>(), callback);
    }




}
