/*
 * Holds one market app as a flat record that the xUtils DbUtils annotations map onto the
 * RMADAppModel table, with appKey as the primary key and a few fields kept out of storage by
 * @Transient. The class is Serializable and Comparable, but equals and hashCode look only at
 * appKey while compareTo looks only at appIndex, so identity and sort order come from different
 * fields. Getters and setters do no checks or conversion. Several string fields start as empty
 * strings and the rest as null, and the static constants give shared meanings to cache, upgrade
 * and new-logo flags.
 */
package com.alritro.nest.market.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;
import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadBean;

import java.io.Serializable;

@Table(name = "RMADAppModel")
public class AppBean implements Serializable, Comparable<AppBean> {
    @Transient
    private static final long serialVersionUID = 593828376405902225L;

    @Transient
    public NSMeapDownloadBean downLoadBean;

    /**
     * The annotation applies to appKey, the field below the doc comment, which makes it the
     * primary key. It starts as the empty string, and equals and hashCode use it alone, so two
     * beans with the same key are one row and one set element.
     */
    @Id
    /** app属性为在商城中的KEY */
    private String appKey = "";
    /** app属性为在商城中的ID */
    private String appId;

    /** app属性为app名称 */
    private String appName = "";

    /** app属性为app截图集合 */
    private String appScreenShotUrls;

    /** app属性为app logo地址 */
    private String appLogoFileUrl = "";
    /** app属性为商城中的版本 */
    private String appVersion = "";
    /** app属性为 创建时间 */
    private String createTime = "";
    /** app属性为 更新时间 */
    private String updateTime = "";

    /** app属性为 app分类编码 */
    private String appTypeCode = "";

    /** app属性为 app分类描述 */
    private String appTypeName = "";
    /** app属性为 app描述 */
    private String appDesc = "";
    /** app属性为 强制升级标识：1强制升级，0无需强制 */
    private int enforce;
    /** app属性为 可更新标识：1可更新，0无需更新 默认是0*/
    private int upgrade = 0;

    /** app属性为 上下线 */
    public boolean isOnline = true;

    /** app属性为 是否推荐到首页 */
    public boolean isReg;
    /** app属性为 app开发技术类型 HTML5,JAVA ，C++（0,1,2,） */
    public String technologyType;

    /** app属性为 HTML5 及JAVA 使用标识 */
    private String status;

    /** app属性为 HTML5 及JAVA 安装标识 */
    private boolean installed;
    /** app属性为 app版本名称 */
    public String versionName;
    /** app属性为 app版本号 真正的版本号 */
    private String versionNumber = "";
    /** app属性为 app版本描述 */
    public String versionDesc;
    /** app属性为 app版本创建时间 */
    private String versionCreateime;
    /** app属性为 应用升级于什么时间(更新时间，更新操作可能引起应用状态的变更，该属性可指定应用更新的时间) */
    private String versioUpdatetime;

    /** app属性 appMain.jar 中cache字段标识 */
    private int cacheIndex = 0;

    /** app属性 排序序号 */
    private int appIndex;

    /** 自定义字段 为 是否展示标识 0表示不展示 1表示展示  IOS特殊自定义标识*/
    private int isShow = 0;

    /** 自定义字段 为 app是否启动 0 表示淘汰不启动 1 表示正常启动*/
    private String lanucher;

    /** 自定义字段 为 运行app启动操作系统 操作系统_渠道*/
    public String versionSystem;
    /** 自定义字段 为 IOS 软件包下载地址（plist） */
    public String plistUrl;
    /** 自定义字段 为 app 下载地址 */
    private String appUrl = "";
    /** 自定义字段 为 app 下载本地地址 */
    public String appFilePath;
    /** 自定义字段 为 app apk 文件 大小 */
    private long appFileSize = 0;
    /** 自定义字段 为 app 更新文件*/
    public String versionToken;
    /** 自定义字段 为 app 更新文件*/
    public String versionUrl;
    /** 自定义字段 为 app 更新文件*/
    public long versionFileSize;
    /** 自定义字段 为 app 渠道字段*/
    private String resverse;
    /** 自定义字段 为 app 评分*/
    private String score;

    /** 自定义字段 为 app 下载数 */
    private int downloadCount;

    /** 自定义字段 为 app 版本ID */
    private String appVersionId;

    /** 自定义字段 为 app 创建人 */
    private String appCreateUserName;

    /** 自定义字段 为 app 预览文件 */
    private String previewAppVersionFile;

    /** 自定义字段 为 app 推荐 */
    private String recommandAppFile;

    /**
     * Stored under the lower-case column apptagword rather than the field name; the version bean
     * uses the same column name.
     */
    @Column(column = "apptagword")
    /** 自定义字段 为 app 标签 */
    private String appTagWord;
    /**
     * The field name differs from its column, homepreviewappfile. The version bean keeps the same
     * value in a field called homePreviewAppFile, so copying between the two must pair these
     * fields by hand.
     */
    @Column(column = "homepreviewappfile")
    /** 自定义字段 为 app 首页预览 */
    private String homePrefUrl;

    /**
     * The column is named showMode, which matches the version bean's field name, while here the
     * field is appShowMode.
     */
    @Column(column = "showMode")
    /** 自定义字段 为 app 模式 */
    private String appShowMode;

    /** 自定义字段 为 app 入口图片 */
    private String mainXml;
    /** 自定义字段 为 iOS 应用标识 */
    private String iosIdentifier;

    /** 自定义字段 为 首页位置 */
    @Transient
    private int homeType = 1;
    
    /**
     * 标记缓存的app属于市场缓存还是我的应用缓存
     */
    @Transient
    public static final int MARKET_CACHE = 1;//应用市场缓存
    @Transient
    public static final int MYAPP_CACHE= 2;//我的应用缓存
    
    /** 比较是否需要升级的常量 */
    @Transient
    public static final int NEED_UPDATE = 1;
    /**
     * NEED_UPDATE 1 and NO_NEED_UPDATE 0 match the encoding documented on the upgrade field, whose
     * default of 0 therefore equals NO_NEED_UPDATE.
     */
    @Transient
    public static final int NO_NEED_UPDATE = 0;
    
    /**
     * 新应用 logo标识符(有新应用)
     */
    @Transient
    public final static String SHOW_NEW = "1";
    /**
     * 新应用 logo标识符(无新应用)
     */
    @Transient
    public final static String HIDE_NEW = "2";
    
    /**
     * Returns what is stored in the showMode column; it is null until set, since the field has no
     * initializer.
     */
    public String getAppShowMode() {
        return appShowMode;
    }

    public void setAppShowMode(String appShowMode) {
        this.appShowMode = appShowMode;
    }

    /**
     * Returns what is stored in the homepreviewappfile column; it is null until set.
     */
    public String getHomePrefUrl() {
        return homePrefUrl;
    }

    public void setHomePrefUrl(String homePrefUrl) {
        this.homePrefUrl = homePrefUrl;
    }

    public String getAppTagWord() {
        return appTagWord;
    }

    public void setAppTagWord(String appTagWord) {
        this.appTagWord = appTagWord;
    }
    public String getIosIdentifier() {
        return iosIdentifier;
    }

    public void setIosIdentifier(String iosIdentifier) {
        this.iosIdentifier = iosIdentifier;
    }

    public String getMainXml() {
        return mainXml;
    }

    public void setMainXml(String mainXml) {
        this.mainXml = mainXml;
    }

    public String getRecommandAppFile() {
        return recommandAppFile;
    }

    public void setRecommandAppFile(String recommandAppFile) {
        this.recommandAppFile = recommandAppFile;
    }

    public String getPreviewAppVersionFile() {
        return previewAppVersionFile;
    }

    public void setPreviewAppVersionFile(String previewAppVersionFile) {
        this.previewAppVersionFile = previewAppVersionFile;
    }

    public String getAppCreateUserName() {
        return appCreateUserName;
    }

    public void setAppCreateUserName(String appCreateUserName) {
        this.appCreateUserName = appCreateUserName;
    }

    public String getAppVersionId() {
        return appVersionId;
    }

    public void setAppVersionId(String appVersionId) {
        this.appVersionId = appVersionId;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    /**
     * Returns the primary key. For a new bean it is the empty string, not null, unless
     * setAppKey(null) has been called.
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * Changing the key changes equals and hashCode. A bean re-keyed while it is held in a HashSet,
     * or used as a HashMap key, can no longer be found there.
     */
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppScreenShotUrls() {
        return appScreenShotUrls;
    }

    public int getAppIndex() {
        return appIndex;
    }

    /**
     * appIndex is the only field compareTo reads, so after changing it, any list sorted by natural
     * order must be sorted again.
     */
    public void setAppIndex(int appIndex) {
        this.appIndex = appIndex;
    }

    public void setAppScreenShotUrls(String appScreenShotUrls) {
        this.appScreenShotUrls = appScreenShotUrls;
    }

    public String getAppLogoFileUrl() {
        return appLogoFileUrl;
    }

    public void setAppLogoFileUrl(String appLogoFileUrl) {
        this.appLogoFileUrl = appLogoFileUrl;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getAppTypeCode() {
        return appTypeCode;
    }

    public void setAppTypeCode(String appTypeCode) {
        this.appTypeCode = appTypeCode;
    }

    public String getAppTypeName() {
        return appTypeName;
    }

    public void setAppTypeName(String appTypeName) {
        this.appTypeName = appTypeName;
    }

    public String getAppDesc() {
        return appDesc;
    }

    public void setAppDesc(String appDesc) {
        this.appDesc = appDesc;
    }

    /**
     * Per the field's doc comment, 1 means a forced upgrade and 0 means none. The field has no
     * initializer, so it is 0 until set.
     */
    public int getEnforce() {
        return enforce;
    }

    public void setEnforce(int enforce) {
        this.enforce = enforce;
    }

    /**
     * Defaults to 0, which equals NO_NEED_UPDATE; a value of 1 equals NEED_UPDATE.
     */
    public int getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(int upgrade) {
        this.upgrade = upgrade;
    }

    /**
     * isOnline is also a public field that defaults to true. Callers may use the field directly or
     * these accessors; both paths read and write the same value.
     */
    public boolean isOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public boolean isReg() {
        return isReg;
    }

    public void setIsReg(boolean isReg) {
        this.isReg = isReg;
    }

    public String getTechnologyType() {
        return technologyType;
    }

    public void setTechnologyType(String technologyType) {
        this.technologyType = technologyType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isInstalled() {
        return installed;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public void setVersionDesc(String versionDesc) {
        this.versionDesc = versionDesc;
    }

    public String getVersionCreateime() {
        return versionCreateime;
    }

    public void setVersionCreateime(String versionCreateime) {
        this.versionCreateime = versionCreateime;
    }

    /**
     * Reads the field versioUpdatetime under a different name. The version bean exposes the same
     * field as getVersioUpdatetime and setVersioUpdatetime, so copying by accessor name will not
     * pair them.
     */
    public String getVersionUpdateTime() {
        return versioUpdatetime;
    }

    public void setVersionUpdateTime(String versioUpdatetime) {
        this.versioUpdatetime = versioUpdatetime;
    }

    public int getCacheIndex() {
        return cacheIndex;
    }

    public void setCacheIndex(int cacheIndex) {
        this.cacheIndex = cacheIndex;
    }

    /**
     * Per its doc comment, 0 hides and 1 shows; new beans start at 0.
     */
    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public String getLanucher() {
        return lanucher;
    }

    public void setLanucher(String lanucher) {
        this.lanucher = lanucher;
    }

    public String getVersionSystem() {
        return versionSystem;
    }

    public void setVersionSystem(String versionSystem) {
        this.versionSystem = versionSystem;
    }

    public String getPlistUrl() {
        return plistUrl;
    }

    public void setPlistUrl(String plistUrl) {
        this.plistUrl = plistUrl;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getAppFilePath() {
        return appFilePath;
    }

    public void setAppFilePath(String appFilePath) {
        this.appFilePath = appFilePath;
    }

    /**
     * The size is a long that starts at 0, so a 0 here can mean either an empty file or a size
     * that was never set.
     */
    public long getAppFileSize() {
        return appFileSize;
    }

    public void setAppFileSize(long appFileSize) {
        this.appFileSize = appFileSize;
    }

    public String getVersionToken() {
        return versionToken;
    }

    public void setVersionToken(String versionToken) {
        this.versionToken = versionToken;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    public void setVersionUrl(String versionUrl) {
        this.versionUrl = versionUrl;
    }

    /**
     * versionFileSize is public and has no initializer, so it is 0 until it is set, either
     * directly or through the setter below.
     */
    public long getVersionFileSize() {
        return versionFileSize;
    }

    public void setVersionFileSize(long versionFileSize) {
        this.versionFileSize = versionFileSize;
    }

    public String getResverse() {
        return resverse;
    }

    public void setResverse(String resverse) {
        this.resverse = resverse;
    }

    public int getHomeType() {
        return homeType;
    }

    public void setHomeType(int homeType) {
        this.homeType = homeType;
    }

    /**
     * Builds a debug string from every instance field in declaration order, including the download
     * bean's own toString; static constants are left out. Null fields print as null.
     */
    @Override
    public String toString() {
        return "AppBean{" + "downLoadBean=" + downLoadBean
                     + ", appKey='" + appKey + '\'' + ", appId='" + appId
                     + '\'' + ", appName='" + appName + '\'' + ", appScreenShotUrls='"
                     + appScreenShotUrls + '\'' + ", appLogoFileUrl='" + appLogoFileUrl
                     + '\'' + ", appVersion='" + appVersion + '\'' + ", createTime='"
                     + createTime + '\'' + ", updateTime='" + updateTime + '\''
                     + ", appTypeCode='" + appTypeCode + '\'' + ", appTypeName='"
                     + appTypeName + '\'' + ", appDesc='" + appDesc + '\''
                     + ", enforce=" + enforce + ", upgrade=" + upgrade
                     + ", isOnline=" + isOnline + ", isReg=" + isReg
                     + ", technologyType='" + technologyType + '\'' + ", status='"
                     + status + '\'' + ", installed=" + installed + ", versionName='"
                     + versionName + '\'' + ", versionNumber='" + versionNumber
                     + '\'' + ", versionDesc='" + versionDesc + '\''
                     + ", versionCreateime='" + versionCreateime + '\''
                     + ", versioUpdatetime='" + versioUpdatetime + '\''
                     + ", cacheIndex=" + cacheIndex + ", appIndex=" + appIndex
                     + ", isShow=" + isShow + ", lanucher='" + lanucher + '\''
                     + ", versionSystem='" + versionSystem + '\'' + ", plistUrl='"
                     + plistUrl + '\'' + ", appUrl='" + appUrl + '\'' + ", appFilePath='"
                     + appFilePath + '\'' + ", appFileSize=" + appFileSize
                     + ", versionToken='" + versionToken + '\'' + ", versionUrl='"
                     + versionUrl + '\'' + ", versionFileSize=" + versionFileSize
                     + ", resverse='" + resverse + '\'' + ", score='" + score + '\''
                     + ", downloadCount=" + downloadCount + ", appVersionId='"
                     + appVersionId + '\'' + ", appCreateUserName='" + appCreateUserName
                     + '\'' + ", previewAppVersionFile='" + previewAppVersionFile
                     + '\'' + ", recommandAppFile='" + recommandAppFile + '\''
                     + ", appTagWord='" + appTagWord + '\'' + ", homePrefUrl='"
                     + homePrefUrl + '\'' + ", appShowMode='" + appShowMode + '\''
                     + ", mainXml='" + mainXml + '\'' + ", iosIdentifier='"
                     + iosIdentifier + '\'' + ", homeType=" + homeType + '}';
    }

    /**
     * Two AppBeans are equal exactly when their appKeys are equal, whatever their other fields
     * hold. The receiver's appKey is dereferenced, so it must not be null here.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof AppBean) {
            AppBean user = (AppBean)obj;
            // Yields the String.equals result for the two keys; a null key on the argument gives
            // false.
            return !getAppKey().equals(user.getAppKey()) ? false : true;
        }
        // For null or any argument that is not an AppBean, this falls back to Object identity,
        // which is false here because obj cannot be this.
        return super.equals(obj);
    }

    /**
     * Hashes only appKey, which keeps it consistent with equals; a null key hashes to 0 instead of
     * throwing.
     */
    @Override
    public int hashCode() {
        return appKey == null ? 0 : appKey.hashCode();
    }

    /**
     * Orders ascending by appIndex alone: appIndex 3 against 5 gives -1, and 5 against 3 gives 1.
     * appKey plays no part, so two different apps with the same index compare as 0 even though
     * equals is false for them.
     */
    @Override
    public int compareTo(AppBean another) {
        // A null argument skips the comparison and falls through to -1, which places this bean
        // before null.
        if(another != null){
            if(this.appIndex>another.getAppIndex()){
                return 1;
            }else if(this.appIndex == another.getAppIndex()){
                return 0;
            }
        }
        // Reached when the argument is null or when this bean's appIndex is smaller than the
        // other's.
        return -1;
    }
}
