/*
 * Static helpers that turn byte counts and dates into display text, pick an icon resource from a
 * file name's suffix, split names into base and extension, and rename, create, delete and copy
 * files on local storage. The file operations use java.io paths and report success as a boolean;
 * failures are logged, printed, swallowed or simply return false, depending on the method. The
 * icon lookup reads its suffix arrays from app resources by name on every call. The date helpers
 * rely on DateUtil to decide whether a timestamp falls today, yesterday or in the same year.
 */
package com.alritro.nest.document.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alritro.meap.core.common.NSMeapFileUtil;
import com.alritro.meap.core.common.utils.DataUtil;
import com.alritro.meap.core.net.http.bigio.util.IOUtils;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.utils.DateUtil;
import com.alritro.rmad.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Description: 文件操作工具
 */
public class DocumentUtils {
	//直接存储大小
	public static String convertStorage(long size){  
        // Units are binary: 1 KB is 1024 bytes, and each larger unit is 1024 of the one below it.
        // The branches test from the largest unit down, so the first unit the size reaches is the
        // one used.
        long kb = 1024;  
        long mb = (kb * 1024);  
        long gb = (mb * 1024);  
          
        // Example: 1536 bytes is at least kb but below mb, so it prints as "1.5 KB". 157286400
        // bytes is 150 MB, and because 150 > 100 the format drops the decimal, giving "150 MB". GB
        // always keeps one decimal. Sizes under 1024, including 0 and negatives, print in the
        // plain form, such as "0 B". String.format uses the default locale, so the decimal
        // separator may be a comma.
        if (size >= gb) {  
            return String.format("%.1f GB", (float) size / gb);  
        } else if (size >= mb) {  
            float f = (float) size / mb;  
            return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);  
        } else if (size >= kb) {  
            float f = (float) size / kb;  
            return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);  
        } else  
            return String.format("%d B", size);  
    }
	

	//重命名
	public static boolean rename(FileBean mFileBean,String strName){
		// The rename stays in the same parent directory: the new path is the old file's parent
		// joined with strName. Returns false on null input, when renameTo fails, or on a
		// SecurityException.
		if(mFileBean == null || strName== null){
			NSMeapLogger.e("Rename: null parameter");
			return false;			
		}

		boolean res = false;
		File oldFile = new File(mFileBean.getFile().getPath());
		// If the old path has no '/', the parent part is "" and makePath gives "/" + strName, so
		// the target ends up at the root.
		String strPath = makePath(getPathFromFilepath(mFileBean.getFile().getPath()), strName);

		oldFile.isFile();

		try {
			// File.renameTo signals failure by returning false rather than throwing, so res stays
			// false whenever the platform refuses the move.
			res = oldFile.renameTo(new File(strPath));
		}catch (SecurityException e){
			NSMeapLogger.e("Fail to rename file,"+e.toString());
			e.printStackTrace();
		}
		return res;
	}
	/**
	 * Joins a directory and a name with exactly one separator: "/sdcard/" + "a" and "/sdcard" +
	 * "a" both give "/sdcard/a".
	 */
	private static String makePath(String path1, String path2) {
		if (path1.endsWith(File.separator)) {
			return path1 + path2;
		} else {
			return path1 + File.separator + path2;
		}
	}

	/**
	 * Returns everything before the last '/', or "" when there is none. "/sdcard/doc/a.txt" gives
	 * "/sdcard/doc", and "/a.txt" gives "" because the slash is at index 0.
	 */
	private static String getPathFromFilepath(String filepath) {
		int pos = filepath.lastIndexOf('/');
		if (pos != -1) {
			return filepath.substring(0, pos);
		}
		return "";
	}
	
	//创建文件夹
	public static boolean createFolder(String path,String name){
		NSMeapLogger.d("path :: "+ path+",name :: "+name);
		// Returns false when anything, file or folder, already exists at path/name. mkdir creates
		// only the last level, so it also returns false when path itself does not exist.
		File f = new File(makePath(path, name));
		return (f.exists() == true) ? false : f.mkdir(); 
	}
	
	//删除一个文件或者文件夹(删除文件夹中的文件)
	public static boolean delete(File file) {
		// Wraps the single file in a list and calls the list version, so the same recursive rules
		// apply.
		return delete(DataUtil.getList(new File[]{file}));
	}
	
	//文件或者文件夹列表
	public static boolean delete(List<File> files) {
		// A directory is emptied first by recursing on each child through delete(File), then
		// removed by the final delete below, because File.delete cannot remove a non-empty folder.
		// A missing entry returns false at once and skips the rest of the list. The results of
		// File.delete are not checked, so true only means the loop reached the end.
		for(File file : files){
			if (!file.exists())
				return false;
			if (file.isFile())
				file.delete();
			else if (file.isDirectory()) {
				File[] fs = file.listFiles();
				for (int i = 0; i < fs.length; i++) {
					delete(fs[i]);
				}
			}
			file.delete();
		}
		return true;
	}

	//复制文件夹
	public static boolean copyDir(String srcDir, String destDir) {
		// result becomes false only when srcDir does not exist; failures while copying children
		// are not reflected in it.
		boolean result = true;
		File sourceDir = new File(srcDir);
		if (!sourceDir.exists()) {
			result = false;
		} else if (sourceDir.isDirectory()) {
			// Copies one level and recurses into subfolders, so copying a tree "src/a/b.txt" to
			// "dst" produces "dst/a/b.txt". mkdirs also creates any missing parents of destDir.
			File[] fileList = sourceDir.listFiles();
			File targetDir = new File(destDir);
			if (!targetDir.exists()) {
				targetDir.mkdirs();
			}
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory())
					copyDir(fileList[i].getPath() + "/",
							destDir + File.separator
									+ fileList[i].getName() + "/");
				else
					copyFile(fileList[i].getPath(), destDir
							+ File.separator + fileList[i].getName());
			}
		} else {
			// A plain-file source is copied into destDir under its own name; the boolean from that
			// copy is not folded into result.
			copyFileToDir(srcDir, destDir);
		}
		return result;
	}
	
	/**
	 * Streams srcFile to destFile in 1 KB chunks, creating or overwriting destFile. read returns
	 * -1 at end of stream, which ends the loop. Any exception makes the method return false. The
	 * finally block closes both streams quietly, which covers the paths where the explicit close
	 * was never reached.
	 */
	private static boolean copyFile(String srcFile, String destFile) {
		InputStream inputStream = null;
		OutputStream fileOutputStream = null;
		try {
			inputStream = new FileInputStream(srcFile);
			fileOutputStream = new FileOutputStream(destFile);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = inputStream.read(buffer)) > 0) {
				fileOutputStream.write(buffer, 0, len);
			}
			inputStream.close();
			fileOutputStream.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(inputStream);
			IOUtils.closeQuietly(fileOutputStream);
		}
		return false;
	}

	//复制文件
	public static boolean copyFileToDir(String srcFile, String destDir) {
		// destDir is created with mkdir, which makes only one level, so a missing grandparent
		// makes the open below fail. The copy keeps the source file's name.
		File fileDir = new File(destDir);
		if (!fileDir.exists()) {
			fileDir.mkdir();
		}
		String destFile = destDir + "/" + new File(srcFile).getName();

		InputStream inputStream = null;
		OutputStream fileOutputStream = null;
		// Same copy loop as copyFile, except that any exception is swallowed without logging and
		// the method returns false.
		try {
			inputStream = new FileInputStream(srcFile);
			fileOutputStream = new FileOutputStream(destFile);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = inputStream.read(buffer)) > 0) {
				fileOutputStream.write(buffer, 0, len);
			}
			inputStream.close();
			fileOutputStream.close();
			return true;
		} catch (Exception e) {
		} finally {
			IOUtils.closeQuietly(inputStream);
			IOUtils.closeQuietly(fileOutputStream);
		}
		return false;
	}
	
	//获取文件对应图标
	public static int getFileIcon(Context context,String fileName ){
		int typeI;
		// Each of the eleven suffix categories is a string-array resource looked up by name at run
		// time. If any one is missing, the method logs and returns 0 instead of an icon id.
		int id = context.getResources().getIdentifier("fileSuffixWithImage", "array", context.getPackageName());
		if(id==0){
			typeI=0;
			NSMeapLogger.e("error-->","Resources is not exist");
		}else {
			String[] image = context.getResources().getStringArray(id);

			int idWord = context.getResources().getIdentifier("fileSuffixWithWord", "array", context.getPackageName());
			if(idWord==0){
				typeI=0;
				NSMeapLogger.e("error-->","Resources is not exist");
			}else {
				String[] word = context.getResources().getStringArray(idWord);

				int idXls = context.getResources().getIdentifier("fileSuffixWithXls", "array", context.getPackageName());
				if(idXls==0){
					typeI=0;
					NSMeapLogger.e("error-->","Resources is not exist");
				}else {
					String[] excel = context.getResources().getStringArray(idXls);

					int idPpt = context.getResources().getIdentifier("fileSuffixWithPpt", "array", context.getPackageName());
					if(idPpt==0){
						typeI=0;
						NSMeapLogger.e("error-->","Resources is not exist");
					}else {
						String[] ppt = context.getResources().getStringArray(idPpt);

						int idPdf = context.getResources().getIdentifier("fileSuffixWithPdf", "array", context.getPackageName());
						if(idPdf==0){
							typeI=0;
							NSMeapLogger.e("error-->","Resources is not exist");
						}else {
							String[] pdf = context.getResources().getStringArray(idPdf);

							int idVideo = context.getResources().getIdentifier("fileSuffixWithVideo", "array", context.getPackageName());
							if(idVideo==0){
								typeI=0;
								NSMeapLogger.e("error-->","Resources is not exist");
							}else {
								String[] video = context.getResources().getStringArray(idVideo);

								int idAudio = context.getResources().getIdentifier("fileSuffixWithAudio", "array", context.getPackageName());
								if(idAudio==0){
									typeI=0;
									NSMeapLogger.e("error-->","Resources is not exist");
								}else {
									String[] audio = context.getResources().getStringArray(idAudio);

									int idHtml = context.getResources().getIdentifier("fileSuffixWithHtml", "array", context.getPackageName());
									if(idHtml==0){
										typeI=0;
										NSMeapLogger.e("error-->","Resources is not exist");
									}else {

										String[] html = context.getResources().getStringArray(idHtml);

										int idTxt = context.getResources().getIdentifier("fileSuffixWithTxt", "array", context.getPackageName());
										if(idTxt==0){
											typeI=0;
											NSMeapLogger.e("error-->","Resources is not exist");
										}else {
											String[] txt = context.getResources().getStringArray(idTxt);

											int idZip = context.getResources().getIdentifier("fileSuffixWithZip", "array", context.getPackageName());
											if(idZip==0){
												typeI=0;
												NSMeapLogger.e("error-->","Resources is not exist");
											}else {
												String[] zip = context.getResources().getStringArray(idZip);

												int idApk = context.getResources().getIdentifier("fileSuffixWithApk", "array", context.getPackageName());
												if(idApk==0){
													typeI=0;
													NSMeapLogger.e("error-->","Resources is not exist");
												}else {

													String[] apk = context.getResources().getStringArray(idApk);

													//按文件后缀选择图标
													if(NSMeapFileUtil.checkEndWithStringArray(fileName,image)){
														// The checks run in this order, and the first array
														// that NSMeapFileUtil.checkEndWithStringArray
														// matches wins, so a suffix listed in two arrays
														// gets the earlier category's icon. The pdf, word,
														// excel, ppt, html and txt arrays all map to the txt
														// icon, and a name that matches no array gets the
														// other icon.
														typeI= R.mipmap.icon_document_type_image;
													}
													else if(NSMeapFileUtil.checkEndWithStringArray(fileName,video)){
														typeI= R.mipmap.icon_document_type_video;
													}
													else if(NSMeapFileUtil.checkEndWithStringArray(fileName,audio)){
														typeI= R.mipmap.icon_document_type_audio;
													}
													else if(NSMeapFileUtil.checkEndWithStringArray(fileName,pdf)){
														typeI= R.mipmap.icon_document_type_txt;
													}
													else if(NSMeapFileUtil.checkEndWithStringArray(fileName,word)){
														typeI= R.mipmap.icon_document_type_txt;
													}
													else if(NSMeapFileUtil.checkEndWithStringArray(fileName,excel)){
														typeI= R.mipmap.icon_document_type_txt;
													}
													else if(NSMeapFileUtil.checkEndWithStringArray(fileName,ppt)){
														typeI= R.mipmap.icon_document_type_txt;
													}
													else if(NSMeapFileUtil.checkEndWithStringArray(fileName,html)){
														typeI= R.mipmap.icon_document_type_txt;
													}
													else if(NSMeapFileUtil.checkEndWithStringArray(fileName,txt)){
														typeI= R.mipmap.icon_document_type_txt;
													}
													else if(NSMeapFileUtil.checkEndWithStringArray(fileName,zip)){
														typeI= R.mipmap.icon_document_type_zip;
													}
													else if(NSMeapFileUtil.checkEndWithStringArray(fileName,apk)){
														typeI= R.mipmap.icon_document_type_apk;
													}
													else{
														typeI= R.mipmap.icon_document_type_other;
													}



												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return typeI;
	}
	
	
	/**
	 * Uses the same resource lookups and match order as getFileIcon but returns the _share variant
	 * of each icon. The two methods must be changed together, or a category will map differently
	 * in each.
	 */
	public static int getFileIconShare(Context context,String fileName ){
		int typeI;
		int id = context.getResources().getIdentifier("fileSuffixWithImage", "array", context.getPackageName());
		if(id==0){
			typeI=0;
			NSMeapLogger.e("error-->","Resources is not exist");
		}else {
			String[] image = context.getResources().getStringArray(id);

			int idWord = context.getResources().getIdentifier("fileSuffixWithWord", "array", context.getPackageName());
			if(idWord==0){
				typeI=0;
				NSMeapLogger.e("error-->","Resources is not exist");
			}else {
				String[] word = context.getResources().getStringArray(idWord);

				int idXls = context.getResources().getIdentifier("fileSuffixWithXls", "array", context.getPackageName());
				if(idXls==0){
					typeI=0;
					NSMeapLogger.e("error-->","Resources is not exist");
				}else {
					String[] excel = context.getResources().getStringArray(idXls);

					int idPpt = context.getResources().getIdentifier("fileSuffixWithPpt", "array", context.getPackageName());
					if(idPpt==0){
						typeI=0;
						NSMeapLogger.e("error-->","Resources is not exist");
					}else {
						String[] ppt = context.getResources().getStringArray(idPpt);

						int idPdf = context.getResources().getIdentifier("fileSuffixWithPdf", "array", context.getPackageName());
						if(idPdf==0){
							typeI=0;
							NSMeapLogger.e("error-->","Resources is not exist");
						}else {
							String[] pdf = context.getResources().getStringArray(idPdf);

							int idVideo = context.getResources().getIdentifier("fileSuffixWithVideo", "array", context.getPackageName());
							if(idVideo==0){
								typeI=0;
								NSMeapLogger.e("error-->","Resources is not exist");
							}else {
								String[] video = context.getResources().getStringArray(idVideo);

								int idAudio = context.getResources().getIdentifier("fileSuffixWithAudio", "array", context.getPackageName());
								if(idAudio==0){
									typeI=0;
									NSMeapLogger.e("error-->","Resources is not exist");
								}else {
									String[] audio = context.getResources().getStringArray(idAudio);

									int idHtml = context.getResources().getIdentifier("fileSuffixWithHtml", "array", context.getPackageName());
									if(idHtml==0){
										typeI=0;
										NSMeapLogger.e("error-->","Resources is not exist");
									}else {

										String[] html = context.getResources().getStringArray(idHtml);

										int idTxt = context.getResources().getIdentifier("fileSuffixWithTxt", "array", context.getPackageName());
										if(idTxt==0){
											typeI=0;
											NSMeapLogger.e("error-->","Resources is not exist");
										}else {
											String[] txt = context.getResources().getStringArray(idTxt);

											int idZip = context.getResources().getIdentifier("fileSuffixWithZip", "array", context.getPackageName());
											if(idZip==0){
												typeI=0;
												NSMeapLogger.e("error-->","Resources is not exist");
											}else {
												String[] zip = context.getResources().getStringArray(idZip);

												int idApk = context.getResources().getIdentifier("fileSuffixWithApk", "array", context.getPackageName());
												if(idApk==0){
													typeI=0;
													NSMeapLogger.e("error-->","Resources is not exist");
												}else {

													String[] apk = context.getResources().getStringArray(idApk);

													//按文件后缀选择图标
													if(NSMeapFileUtil.checkEndWithStringArray(fileName,image)){
														typeI= R.mipmap.icon_document_type_image_share;
													}
													else if(NSMeapFileUtil.checkEndWithStringArray(fileName,video)){
														typeI= R.mipmap.icon_document_type_video_share;
													}
													else if(NSMeapFileUtil.checkEndWithStringArray(fileName,audio)){
														typeI= R.mipmap.icon_document_type_audio_share;
													}
													else if(NSMeapFileUtil.checkEndWithStringArray(fileName,pdf)){
														typeI= R.mipmap.icon_document_type_txt_share;
													}
													else if(NSMeapFileUtil.checkEndWithStringArray(fileName,word)){
														typeI= R.mipmap.icon_document_type_txt_share;
													}
													else if(NSMeapFileUtil.checkEndWithStringArray(fileName,excel)){
														typeI= R.mipmap.icon_document_type_txt_share;
													}
													else if(NSMeapFileUtil.checkEndWithStringArray(fileName,ppt)){
														typeI= R.mipmap.icon_document_type_txt_share;
													}
													else if(NSMeapFileUtil.checkEndWithStringArray(fileName,html)){
														typeI= R.mipmap.icon_document_type_txt_share;
													}
													else if(NSMeapFileUtil.checkEndWithStringArray(fileName,txt)){
														typeI= R.mipmap.icon_document_type_txt_share;
													}
													else if(NSMeapFileUtil.checkEndWithStringArray(fileName,zip)){
														typeI= R.mipmap.icon_document_type_zip_share;
													}
													else if(NSMeapFileUtil.checkEndWithStringArray(fileName,apk)){
														typeI= R.mipmap.icon_document_type_apk_share;
													}
													else{
														typeI= R.mipmap.icon_document_type_other_share;
													}



												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return typeI;
	}
	
	//根据时间戳显示时间
	public static String getDuringTime(final Context context, final Date date)
	  {
		//date -> long
		final long millionSeconds = date.getTime(); 
	    // date must be non-null, since getTime is called on it. Today and yesterday return
	    // localized strings; any other date is formatted as month and day only, with no year.
	    String result = "";
	    if (DateUtil.isSameDay(millionSeconds))
	    {
	    	result = context.getString(R.string.catalog_today);
	    } 
	    else if(DateUtil.isYesterday(millionSeconds)){
  	    	result = context.getString(R.string.catalog_yesterday);
  	    }
	    else
	    {
	    	result = "M月d日";
	      new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
					Locale.getDefault());
	      // Example: a date on 5 March gives "3月5日". The pattern has no year, so the same day in
	      // different years prints identically.
	      result = new SimpleDateFormat(result, Locale.CHINA).format(date);
	    }
	    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
	    return result;
	  }

	

	/**
	 * Picks a pattern by how old the date is: today gives "HH:mm" such as "14:05", yesterday gives
	 * the localized yesterday string, the same year gives "MM-dd" such as "03-05", and older dates
	 * give "yyyy-MM-dd".
	 */
	public static String getDuringTime2(final Context context, Date date){
		  String  result = "";
		  String formate = "";
		  //date -> long
		  final long millionSeconds = date.getTime(); 

		    if (DateUtil.isSameDay(millionSeconds))
		    {
		    	formate = "HH:mm";
		    } 
		    else if(DateUtil.isYesterday(millionSeconds)){
		    	// This is the only branch that sets result directly, and it leaves formate empty,
		    	// so the check below skips formatting and this string is returned as is.
		    	result = context.getString(R.string.catalog_yesterday);
	  	    }
		    else if(DateUtil.isSameYear(millionSeconds))
		    {
		    	formate = "MM-dd";
		    }
		    else{
		    	formate = "yyyy-MM-dd";
		    }
		    if (!TextUtils.isEmpty(formate)) {
				// Formats with the device's default locale, whereas getDuringTime uses
				// Locale.CHINA.
				result = new SimpleDateFormat(
						formate,
						Locale.getDefault()).format(date);
			}
		    return result;
	  }
	


	/**
	 * 获取文件的扩展名
	 * 
	 * @param fileName
	 */
	public static String getExtensionName(String fileName) {
		if ((fileName != null) && (fileName.length() > 0)) {
			int dot = fileName.lastIndexOf('.');
			if ((dot > -1) && (dot < (fileName.length() - 1))) {
				return fileName.substring(dot + 1);
			}
		}
		return fileName;
	}
	
	/**
	 * 截取文件名称，去除文件扩展名
	 * 
	 * @param fileName
	 */
	public static String getFileNameNoExtension(String fileName) {
		if ((fileName != null) && (fileName.length() > 0)) {
			int dot = fileName.lastIndexOf('.');
			if ((dot > -1) && (dot < (fileName.length()))) {
				return fileName.substring(0, dot);
			}
		}
		return fileName;
	}

}
