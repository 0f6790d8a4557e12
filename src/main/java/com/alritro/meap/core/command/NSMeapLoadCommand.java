/*
 * Reads the command registry from the nsmeap_command.properties classpath resource and turns it
 * into a map from numeric command code to command class. Each property key is a command name such
 * as command_10001, and each value is a class name loaded through ClassLoaderUtils. A helper also
 * rewrites a single key in a properties file on disk. The class is kept as a lazily created
 * singleton.
 */
package com.alritro.meap.core.command;

import android.content.Context;

import com.alritro.meap.core.common.utils.ClassLoaderUtils;
import com.alritro.meap.core.net.http.bigio.util.IOUtils;
import com.alritro.meap.core.util.NSMeapLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

class NSMeapLoadCommand {
	private Context context;
	/**
	 * Resolved with Class.getResourceAsStream, so the leading slash makes the path absolute from
	 * the classpath root.
	 */
	private String assetsPath = "/assets/nsmeap_command.properties";
	/**
	 * Volatile so the double-checked locking in getIntance publishes a fully built instance. The
	 * first caller's context is the one kept.
	 */
	static volatile NSMeapLoadCommand mNSMeapLoadCommand;
	private final static Object syncLock = new Object();
	private NSMeapLoadCommand(Context context) {
		this.context = context;
	}

	static NSMeapLoadCommand getIntance(Context context) {
		if (mNSMeapLoadCommand == null) {
			synchronized (syncLock) {
				if (mNSMeapLoadCommand == null) {
					mNSMeapLoadCommand = new NSMeapLoadCommand(context);
				}
			}
		}
		return mNSMeapLoadCommand;
	}

	  /**
     * 保存属性设置
     * 
     * @param p Properties
     * @param filesPath 路径
     * 
     */
    private void setProperties(Properties p, String filesPath) {
        OutputStream out = null;
        try {
            File file = new File(filesPath);
            out = new FileOutputStream(file);
            // Properties.store writes every entry, so the file is replaced by the full property
            // set each time.
            p.store(out, null);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * 取得属性，如果存在，则返回属性，如果不存在则返回空属性
     * 
     * @param filesPath 路径
     * @return Properties
     * 
     */
    private Properties getPro(String filesPath) {
        // A missing or unreadable file is printed, and an empty Properties is returned. setConfig
        // then writes a file that holds only the new key.
        Properties props = new Properties();
        InputStream in = null;
        try {
            File file = new File(filesPath);
            in = new FileInputStream(file);
            props.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(in);
        }
        return props;
    }

	/**
	 * 加载config
	 * @param path
	 * @return Map<String,String>
	 */
	private Map<String, String> loadConfig(String path) {

		Map<String, String> map = new HashMap<String, String>();
		
        Properties props = new Properties();		
        NSMeapLogger.d("path=="+path);
        // A missing resource yields null, and the method returns an empty map.
        InputStream in = NSMeapLoadCommand.class.getResourceAsStream(path);
        try {
        	NSMeapLogger.e("是否加载成功key----------->"+in);
        	if(in != null){
        		props.load(in);
        		Enumeration e = props.propertyNames();
        		if (e.hasMoreElements()) {
        			// 读取每一个key
        			while (e.hasMoreElements()) {
        				String s = (String) e.nextElement();
        				NSMeapLogger.e("是否加载成功key----------->"+s);
        				map.put(s, props.getProperty(s));
        			}
        		}
        	}
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(in);
        }
        return map;
	}

	/**
	 * 设置保存的config
	 * @param key
	 * @param value
	 * @param filePath
	 */
	void setConfig(String key, String value, String filePath) {

		// 判断值是不是为空
		if (value != null) {

			// A null value skips the write entirely. Otherwise the file is read, updated and
			// written back whole.
			Properties props = getPro(filePath);

			props.setProperty(key, value);

			setProperties(props, filePath);
		}

	}

	/**
	 * 加载指令类
	 * @return 指令code与指令类的映射
	 */
	public Map<Integer, Class<? extends NSMeapSyncCommand>> getLoadCommandMap()
			throws ClassNotFoundException {
		// 利用java的反射机制去注册
		// 将config中的类名取出 并且加载
		Map<Integer, Class<? extends NSMeapSyncCommand>> map = new HashMap<Integer, Class<? extends NSMeapSyncCommand>>();
		for (Map.Entry<String, String> entry : loadConfig(assetsPath)
				.entrySet()) {
            Class<? extends NSMeapSyncCommand> command = ClassLoaderUtils.loadClass(entry.getValue());
            NSMeapLogger.i("command========"+command);
            // The command_ prefix is stripped and the rest is parsed as an int, e.g. key
            // command_10002 gives 10002. A key that is not numeric after stripping throws
            // NumberFormatException out of this method.
            int code = Integer.valueOf(entry.getKey().replace(NSMeapCommandManager.COMMAND_RE,""));
            NSMeapLogger.i("command==code====="+code);
            map.put(code, command);
		}
		return map;
	}

}
