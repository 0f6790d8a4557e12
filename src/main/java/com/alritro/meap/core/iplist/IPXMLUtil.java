/*
 * Loads and saves the IP list as XML text in the app's default config directory. readXml returns
 * the stored file's text, or the bundled asset's text when no file exists there. xmlSerialize
 * turns a list of IPBean into a DataBean tree and writes its XML to that same directory, so a read
 * after a write with the same file name gets the saved list back.
 */
package com.alritro.meap.core.iplist;

import android.content.Context;

import com.alritro.meap.core.common.NSMeapFileUtil;
import com.alritro.meap.core.common.utils.FilePathUtil;
import com.alritro.meap.core.common.utils.IOUtils;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.endpoint.BooleanEndpoint;
import com.alritro.meap.core.dmo.endpoint.IntegerEndpoint;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.util.NSMeapLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * 
 * IPXMLUtil
 * Ip 工具类
 */
public class IPXMLUtil {
	
	
	/**
	 * Returns the whole XML text, or null when opening or reading throws IOException; the finally
	 * block closes the stream whichever branch opened it.
	 */
	public static String readXml(Context context,String fileName){
		
		InputStream in = null;
        try {
           File file = new File(FilePathUtil.getDefaultConfigPath(context), fileName);
            // When the named file is absent, the fixed asset nsmeap_ipbeans.xml is read, whatever
            // fileName was passed.
            if(!file.exists()){
                in = context.getAssets().open("nsmeap_ipbeans.xml");
                NSMeapLogger.i("读取 assert中配置文件");
            }else{
                in = new FileInputStream(file);
                NSMeapLogger.i("读取sd卡中文件" + file.getAbsolutePath());
            }
            
            // No charset is given to InputStreamReader, so the platform default is used to decode
            // the bytes.
            String xmlText= IOUtils.read(new BufferedReader(new InputStreamReader(in)));
            
            NSMeapLogger.i(xmlText);
            return xmlText;
        } catch (IOException e) {
            e.printStackTrace();
            NSMeapLogger.e("读取nsmeap_ipbeans.xml出错");
            return null;
        }finally{
            //关闭流
        	if(in !=null){
	            try {
	                in.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	            }
        }
		
	}
	
	/**
	 * Each IPBean becomes an IPBean element with ip, port, common and available endpoints under
	 * one IPBeans root, in list order; an empty list gives a root with no children.
	 */
	public static void xmlSerialize(Context context ,List<IPBean> ipbeans,String fileName){
        DataBean ipBeansBean = DataBean.get("IPBeans");
        for(int i = 0; i < ipbeans.size(); i++) {
        	IPBean bean = ipbeans.get(i);
            DataBean ipBean = DataBean.get("IPBean");
            ipBean.putEndpoint("ip",StringEndpoint.get(bean.getIp()));
            ipBean.putEndpoint("port",IntegerEndpoint.get(bean.getPort()));
            ipBean.putEndpoint("common",StringEndpoint.get(bean.getCommon()));
            ipBean.putEndpoint("available",BooleanEndpoint.get(bean.getAvailable()));
            ipBeansBean.addChildElementBean(ipBean);
        }
        String xml = ipBeansBean.toXml();
        NSMeapLogger.d(" xmlSerialize xml = " + xml);
        String configPathString = FilePathUtil.getDefaultConfigPath(context);
        File configFile = null;
        try {
        	configFile = new File(configPathString,fileName);
        	NSMeapLogger.i("file path = " + configFile.getAbsolutePath());
            // The list is written to a temporary file first; the old file is removed only once that write succeeds, so the file holds only this list.
            File tmpFile = new File(configPathString, fileName + ".tmp");
            if(tmpFile.exists()) {
            	NSMeapFileUtil.delete(tmpFile);
            }
            NSMeapFileUtil.writeFile(tmpFile, xml, "UTF-8");
            // The old file is deleted before the rename so that renameTo does not meet an existing
            // target.
            if(configFile.exists()) {
            	NSMeapFileUtil.delete(configFile);
            }
            // A failed rename is only logged; the method does not throw or return a status.
            if(!tmpFile.renameTo(configFile)) {
            	NSMeapLogger.e("xmlSerialize rename failed: " + configFile.getAbsolutePath());
            }
        } catch (IOException e) {
			e.printStackTrace();
			NSMeapLogger.e("xmlSerialize write failed: " + fileName);
        }
	}
}
