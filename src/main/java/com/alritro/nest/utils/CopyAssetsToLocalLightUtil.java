/*
 * Unpacks the light-app zip archives bundled in the app's assets into the light-app directory, and
 * separately unzips one archive and registers the light app inside it. copy walks a fixed set of
 * eleven archives. Each archive is copied from assets into the directory from
 * AppBeanOperate.getLightAppPath, then extracted into a sibling folder named after it without the
 * .zip. The copied zips are deleted only after all extractions have run. unZipResourcePackage
 * extracts with NSMeapAntZip, then parses the extracted main.xml through NSMeapRMADEAppManager and
 * saves the app when the check passes.
 */
package com.alritro.nest.utils;

import android.content.Context;

import com.alritro.light.manager.NSMeapRMADEAppManager;
import com.alritro.light.model.NSMeapLightApp;
import com.alritro.meap.core.common.NSMeapAntZip;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.market.utils.AppBeanOperate;
import com.alritro.nest.market.utils.ZipUtil;
import com.alritro.plugin.error.ErrorMessage;

import java.io.File;

/**
 * (将应用中的本地轻应用解压到指定目录)
 * 
 */

public class CopyAssetsToLocalLightUtil {

	/**
	 * 
	 * 拷贝到本地并解压到指定文件夹
	 */
	public static void copy(Context context){
		// Every archive name here is also an entry of LocalLightAppKeysUtil.appKeys. For an
		// archive K.zip, the copy lands at <lightAppPath>/K.zip and extracts to <lightAppPath>/K,
		// so the folder name equals the key. The path is fetched anew on every call rather than
		// held in a local.
		FileUtil.copyAssetsToLocal(context, "U2lx4T8E2Bjgo7lry0nnVZcG.zip", AppBeanOperate.getLightAppPath(context));
		// The source path must match where the copy above placed the zip, or there is nothing to
		// extract.
		ZipUtil.unZipResourcePackage(AppBeanOperate.getLightAppPath(context)+"/U2lx4T8E2Bjgo7lry0nnVZcG.zip", AppBeanOperate.getLightAppPath(context)+"/U2lx4T8E2Bjgo7lry0nnVZcG");

		FileUtil.copyAssetsToLocal(context, "X6sKW0RcqQdkfCW2seF8t9DW.zip", AppBeanOperate.getLightAppPath(context));
		ZipUtil.unZipResourcePackage(AppBeanOperate.getLightAppPath(context)+"/X6sKW0RcqQdkfCW2seF8t9DW.zip", AppBeanOperate.getLightAppPath(context)+"/X6sKW0RcqQdkfCW2seF8t9DW");

		FileUtil.copyAssetsToLocal(context, "k0vHjram4D154s5JRDVcYxPH.zip", AppBeanOperate.getLightAppPath(context));
		ZipUtil.unZipResourcePackage(AppBeanOperate.getLightAppPath(context)+"/k0vHjram4D154s5JRDVcYxPH.zip", AppBeanOperate.getLightAppPath(context)+"/k0vHjram4D154s5JRDVcYxPH");

		FileUtil.copyAssetsToLocal(context, "wYzRsJj0VChaRoDuDBiBF3NH.zip", AppBeanOperate.getLightAppPath(context));
		ZipUtil.unZipResourcePackage(AppBeanOperate.getLightAppPath(context)+"/wYzRsJj0VChaRoDuDBiBF3NH.zip", AppBeanOperate.getLightAppPath(context)+"/wYzRsJj0VChaRoDuDBiBF3NH");

		FileUtil.copyAssetsToLocal(context, "EImY2REgPJuUjKg1g9ZxiC2h.zip", AppBeanOperate.getLightAppPath(context));
		ZipUtil.unZipResourcePackage(AppBeanOperate.getLightAppPath(context)+"/EImY2REgPJuUjKg1g9ZxiC2h.zip", AppBeanOperate.getLightAppPath(context)+"/EImY2REgPJuUjKg1g9ZxiC2h");

		FileUtil.copyAssetsToLocal(context, "Z4j4oV1p9hRqUhYNK5nY1LNp.zip", AppBeanOperate.getLightAppPath(context));
		ZipUtil.unZipResourcePackage(AppBeanOperate.getLightAppPath(context)+"/Z4j4oV1p9hRqUhYNK5nY1LNp.zip", AppBeanOperate.getLightAppPath(context)+"/Z4j4oV1p9hRqUhYNK5nY1LNp");

		FileUtil.copyAssetsToLocal(context, "yvUZhN57cUrBEYARD53F33DA.zip", AppBeanOperate.getLightAppPath(context));
		ZipUtil.unZipResourcePackage(AppBeanOperate.getLightAppPath(context)+"/yvUZhN57cUrBEYARD53F33DA.zip", AppBeanOperate.getLightAppPath(context)+"/yvUZhN57cUrBEYARD53F33DA");

		FileUtil.copyAssetsToLocal(context, "hrV4mxe7Vion4u24rpFByNsR.zip", AppBeanOperate.getLightAppPath(context));
		ZipUtil.unZipResourcePackage(AppBeanOperate.getLightAppPath(context)+"/hrV4mxe7Vion4u24rpFByNsR.zip", AppBeanOperate.getLightAppPath(context)+"/hrV4mxe7Vion4u24rpFByNsR");

		FileUtil.copyAssetsToLocal(context, "4VwAodRCPevkm3ss9NjB7G3M.zip", AppBeanOperate.getLightAppPath(context));
		ZipUtil.unZipResourcePackage(AppBeanOperate.getLightAppPath(context)+"/4VwAodRCPevkm3ss9NjB7G3M.zip", AppBeanOperate.getLightAppPath(context)+"/4VwAodRCPevkm3ss9NjB7G3M");

		FileUtil.copyAssetsToLocal(context, "2qQ33GJlwhxQwchpuLzrG7pW.zip", AppBeanOperate.getLightAppPath(context));
		ZipUtil.unZipResourcePackage(AppBeanOperate.getLightAppPath(context)+"/2qQ33GJlwhxQwchpuLzrG7pW.zip", AppBeanOperate.getLightAppPath(context)+"/2qQ33GJlwhxQwchpuLzrG7pW");

		FileUtil.copyAssetsToLocal(context, "8F45OO3R7Thb3yHv4p1iCUqJ.zip", AppBeanOperate.getLightAppPath(context));
		ZipUtil.unZipResourcePackage(AppBeanOperate.getLightAppPath(context)+"/8F45OO3R7Thb3yHv4p1iCUqJ.zip", AppBeanOperate.getLightAppPath(context)+"/8F45OO3R7Thb3yHv4p1iCUqJ");

		// These deletes run in a different order from the copies, but each of the eleven copied
		// zips is removed. File.delete reports failure by returning false rather than throwing,
		// and the result is ignored here, so a zip that cannot be deleted stays on disk.
		new File(AppBeanOperate.getLightAppPath(context)+"/U2lx4T8E2Bjgo7lry0nnVZcG.zip").delete();
		new File(AppBeanOperate.getLightAppPath(context)+"/k0vHjram4D154s5JRDVcYxPH.zip").delete();
		new File(AppBeanOperate.getLightAppPath(context)+"/wYzRsJj0VChaRoDuDBiBF3NH.zip").delete();
		new File(AppBeanOperate.getLightAppPath(context)+"/Z4j4oV1p9hRqUhYNK5nY1LNp.zip").delete();
		new File(AppBeanOperate.getLightAppPath(context)+"/yvUZhN57cUrBEYARD53F33DA.zip").delete();
		new File(AppBeanOperate.getLightAppPath(context)+"/X6sKW0RcqQdkfCW2seF8t9DW.zip").delete();
		new File(AppBeanOperate.getLightAppPath(context)+"/hrV4mxe7Vion4u24rpFByNsR.zip").delete();
		new File(AppBeanOperate.getLightAppPath(context)+"/4VwAodRCPevkm3ss9NjB7G3M.zip").delete();
		new File(AppBeanOperate.getLightAppPath(context)+"/2qQ33GJlwhxQwchpuLzrG7pW.zip").delete();
		new File(AppBeanOperate.getLightAppPath(context)+"/8F45OO3R7Thb3yHv4p1iCUqJ.zip").delete();
		new File(AppBeanOperate.getLightAppPath(context)+"/EImY2REgPJuUjKg1g9ZxiC2h.zip").delete();
	}
	
	/**
	 * Returns true once extraction succeeds, even if main.xml is missing, fails to parse or fails
	 * validation. Returns false only when the unzip or getting the manager throws.
	 */
	public static boolean unZipResourcePackage(Context context,String srcPath,String explodeDir,String resourceId){
		NSMeapAntZip apt = new NSMeapAntZip();
		try {
			 // An exception here goes straight to the outer catch, so no parse is attempted after
			 // a failed extraction.
			 apt.unZip(srcPath, explodeDir);
			 
			 NSMeapRMADEAppManager appManger = NSMeapRMADEAppManager.getManager(context);    

			 // The app description is expected at the root of the extracted folder; for explodeDir
			 // /x/K the path is /x/K/main.xml.
			 String filePath = explodeDir + File.separator + "main.xml";

             NSMeapLightApp lightApp = new NSMeapLightApp();

             // a parse or save failure is only logged; the unzip still counts as done
             try{
                 lightApp = appManger.parse(filePath);

                 // The returned ErrorMessage's isTrue decides between saving the app and logging
                 // its code and message.
                 ErrorMessage message = appManger.isLightApp(lightApp);
                 
                 if (message.isTrue()) {
                     appManger.saveLightApp(lightApp);
                 } else {
                     NSMeapLogger.e("code:" + message.code + "message:" + message.message);
                 }
             }catch(Exception ee){            	 
                 ee.printStackTrace();
             }
             return true;
		 } catch (Exception e1) {
	         // The failure is printed, not rethrown, so the caller learns of it only through
	         // false.
	         e1.printStackTrace();
	         return false;
		 }
	}
}
