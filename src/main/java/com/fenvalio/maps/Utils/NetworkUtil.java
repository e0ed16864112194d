/*
 * Sends HTTP POST and GET requests through HttpURLConnection. Each method returns true or false
 * and hands back the response, session cookie and error text through caller-supplied StringBuffer
 * and GwBytes holders. The string and StringBuffer POST overloads encode or decode UTF-8 and
 * delegate to the byte-array POST, which writes the body in chunks of HttpConfig.count bytes and
 * reports progress to optional Handlers. The session buffer is shared state: it is sent as the
 * Cookie header, and when isSeCookie is set it is replaced by the first segment of the response's
 * Set-Cookie. createFileBytes builds a multipart body to post, and the _Thread variants run one
 * request on a new thread while the caller waits for it.
 */
package com.fenvalio.maps.Utils;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class NetworkUtil {
	/**
	 * 配置类
	 */
	public static class HttpConfig {
		public boolean isFullUrl = false;			 	//是否完整的url,若是,则IP和端口无效。
		public String	strIp = "";						//IP
		public int		iPort = 0;						//端口
		public String	strUrl = "";					//url
		public int 		iConnTimeOut = 10000;			//连接超时
		public int 		iReadTimeOut = 10000;			//读取超时
		/**
		 * Sets the write chunk size in POST and the read buffer size, so it must be greater than
		 * zero for either loop to make progress.
		 */
		public int 		count = 1024 * 256;			//分配空间，缺省256K
		/**
		 * Applied after the default Cookie and Content-Type properties, so an entry with either
		 * key replaces that default.
		 */
		public Map<String, String> header = new HashMap<String, String>();		//http头若不是json，则特殊指定：
		/**
		 * Receives one MSG_HTTP_READ message per chunk read; it is never sent messages when null.
		 */
		public Handler handlerRead = null;
		/**
		 * Receives one MSG_HTTP_WRITE message per chunk written by the byte-array POST.
		 */
		public Handler handlerWrite = null;
		/**
		 * Delimits parts in createFileBytes; a multipart receiver needs the same boundary named in
		 * the request's Content-Type, which can be supplied through header.
		 */
		public String multipartBoundary = "";			//Mulitpart分割符
		/**
		 * When true, a successful request overwrites strSessionId from the response's Set-Cookie
		 * header.
		 */
		public boolean isSeCookie = true;
	};
	
	/**
	 * Mutable holder that lets a method hand a byte array back through a parameter.
	 */
	public static class GwBytes{
		public byte[] buf = null;
	};
	
	/**
	 * Progress message codes: arg1 carries bytes done so far and arg2 the total, or -1 for reads
	 * of unknown length.
	 */
	public static final int MSG_HTTP_WRITE = 1;
	public static final int MSG_HTTP_READ = 2;
	//Mulitpart数据类型
	private static final String LINE_FEED = "\r\n";
	private static final String CHARSET_ENCODING = "UTF-8";
	//Mulitpart分割符 
	public static char[] MULTIPART_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    /**
     * 发送HTTP Post请求，成功返回true
     * @param config 发送的配置信息
     */
	public static boolean SendToServer_Post(HttpConfig config, String strRequest, StringBuffer strResponse, StringBuffer strSessionId, StringBuffer strErr)
	{
		// Both outputs are cleared so the caller sees only this call's result.
		strResponse.setLength(0);
		strErr.setLength(0);
		GwBytes byteResponse = new GwBytes();
		GwBytes byteRequest = new GwBytes();
		boolean ret = false;
		try {
			byteRequest.buf = strRequest.getBytes("utf-8");
			ret = SendToServer_Post(config, byteRequest, byteResponse, strSessionId, strErr);
			if(ret){
				// The response is decoded only on success; on failure byteResponse.buf stays null.
				strResponse.append(new String(byteResponse.buf, "utf-8"));
			}
		} catch (Exception e) {
			// Catches errors from UTF-8 encoding or decoding; the inner call reports its own
			// network errors.
			strErr.append(e.getMessage());
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Returns raw response bytes; byteResponse is not cleared, so on failure it keeps whatever it
	 * held before.
	 */
	public static boolean SendToServer_Post(HttpConfig config, String strRequest, GwBytes byteResponse, StringBuffer strSessionId, StringBuffer strErr)
	{
		strErr.setLength(0);
		boolean ret = false;
		GwBytes byteRequest = new GwBytes();
		try {
			byteRequest.buf = strRequest.getBytes("utf-8");
			ret = SendToServer_Post(config, byteRequest, byteResponse, strSessionId, strErr);
		} catch (Exception e) {
			strErr.append(e.getMessage());
			ret = false;
		}
		return ret;
	}

	public static boolean SendToServer_Post(HttpConfig config, GwBytes byteRequest, StringBuffer strResponse, StringBuffer strSessionId, StringBuffer strErr)
	{
		strErr.setLength(0);
		strResponse.setLength(0);
		GwBytes byteResponse = new GwBytes();
		boolean ret = false;
		try {
			ret = SendToServer_Post(config, byteRequest, byteResponse, strSessionId, strErr);
			if(ret){
				strResponse.append(new String(byteResponse.buf, "utf-8"));
			}
		} catch (Exception e) {
			strErr.append(e.getMessage());
			ret = false;
		}
		return ret;
	}
	
    /**
     * Does the real POST work. For example, a 614400-byte body with count 262144 is written as
     * 262144, 262144 and 90112 bytes, sending three write messages with arg1 262144, 524288 and
     * 614400, each with arg2 614400. The response is then read until end of stream.
     */
    public static boolean SendToServer_Post(HttpConfig config, GwBytes byteRequest, GwBytes byteResponse, StringBuffer strSessionId, StringBuffer strErr)
    {
		strErr.setLength(0);
		//http存储的响应码
		int code = 0;
		try{
			String strUrl = config.strUrl;
	    	if(config.isFullUrl == false) {
	    		strUrl = String.format("http://%s:%d", config.strIp, config.iPort) + config.strUrl;
	    	} else if(!config.strUrl.contains("://")) {
	    		strUrl = "http://" + config.strUrl;
	    	}
    		URL objUrl = new URL(strUrl);
            HttpURLConnection conn = (HttpURLConnection) objUrl.openConnection();
            conn.setConnectTimeout(config.iConnTimeOut);
            conn.setReadTimeout(config.iReadTimeOut);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            // Sends the current session buffer as is, which is an empty Cookie value before any
            // cookie has been stored.
            conn.setRequestProperty("Cookie", strSessionId.toString());
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        	setHeader(conn, config.header);
            
        	DataOutputStream outStream = new DataOutputStream(conn.getOutputStream());
            int iWriteTotal = 0;
            // An empty body skips the loop and sends no write messages; a null buf throws, is
            // caught, and yields false.
            while (iWriteTotal < byteRequest.buf.length){
            	int secsize = byteRequest.buf.length - iWriteTotal;
            	if(secsize > config.count){
            		secsize = config.count;
            	}
                outStream.write(byteRequest.buf, iWriteTotal, secsize);
                iWriteTotal += secsize;
                if(config.handlerWrite != null){
                	Message msg = new Message();
                	msg.what = MSG_HTTP_WRITE;
                	msg.arg1 = iWriteTotal;
                	msg.arg2 = byteRequest.buf.length;
                	config.handlerWrite.sendMessage(msg);
                }
            }
            outStream.flush();
            outStream.close();
            
            byte[] buf = new byte[config.count];
            // Reads the status first so it is known if getInputStream then throws, which
            // HttpURLConnection does for status 400 and above; strErr then reads like "404  " plus
            // the message.
            code = conn.getResponseCode();
			BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			int iTotal = 0;
			while (true) {
			    int len = in.read(buf);
			    if (len < 0) {
			        break;
			    }
			    os.write(buf, 0, len);
			    iTotal += len;
			    
                if(config.handlerRead != null){
                	Message msg = new Message();
                	msg.what = MSG_HTTP_READ;
                	msg.arg1 = iTotal;
                	// getContentLength is -1 when the server sends no length, for example with
                	// chunked transfer.
                	msg.arg2 = conn.getContentLength();
                	config.handlerRead.sendMessage(msg);
                }
			    
			}
			in.close();

			byteResponse.buf = os.toByteArray();
			os.close();
			
            if(config.isSeCookie){
            // The cookie is updated only after the whole body has been read without error.
            setCookie(conn, strSessionId);
            }
            
    		return true;

		}catch (Exception e) {
			if(e.getMessage()!=null){
			strErr.append(code +"  "+e.getMessage());
			}
			else {
				// Any exception without a message is reported with this timeout text, whatever its
				// real cause.
				strErr.append("连接超时");
			}
			return false;
		}
    }

    //发送HTTP Get请求，成功返回true
    public static boolean SendToServer_Get(HttpConfig config, StringBuffer strResponse, StringBuffer strSessionId, StringBuffer strErr){
    	strResponse.setLength(0);
    	strErr.setLength(0);
		String strReceive = "";
		try{
			String strUrl = config.strUrl;
	    	// No scheme is added here when isFullUrl is true, so strUrl without "://" makes new
	    	// URL throw and the method return false.
	    	if(config.isFullUrl == false) {
	    		strUrl = String.format("http://%s:%d", config.strIp, config.iPort) + config.strUrl;
	    	}
			URL objUrl = new URL(strUrl);
			HttpURLConnection conn = (HttpURLConnection) objUrl.openConnection();
			conn.setConnectTimeout(config.iConnTimeOut);
			conn.setReadTimeout(config.iReadTimeOut);
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Cookie", strSessionId.toString());
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			setHeader(conn, config.header);
			// Opens the connection explicitly before the body is read, after all request
			// properties have been set.
			conn.connect();
			final BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream(),"utf-8"));
			while(true){
				String strTemp = in.readLine();
				if(strTemp==null) break;
				strResponse.append(strTemp);
				strReceive += strTemp;
			}
			in.close();
			if(config.isSeCookie){
				setCookie(conn, strSessionId);
			}
			
			return true;

		}catch (Exception e) {
			if(e.getMessage()!=null){
				strErr.append(e.getMessage());
				}
				else {
					strErr.append("连接超时");
				}
			return false;
		}

    }
	
	//发送HTTP Get请求，成功返回true
	public static boolean SendToServer_Get(HttpConfig config, GwBytes byteResponse, StringBuffer strSessionId, StringBuffer strErr){
		strErr.setLength(0);
		try{
			String strUrl = config.strUrl;
			if(config.isFullUrl == false) {
				strUrl = String.format("http://%s:%d", config.strIp, config.iPort) + config.strUrl;
			}
			URL objUrl = new URL(strUrl);
			HttpURLConnection conn = (HttpURLConnection) objUrl.openConnection();
			conn.setConnectTimeout(config.iConnTimeOut);
			conn.setReadTimeout(config.iReadTimeOut);
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Cookie", strSessionId.toString());
			conn.setUseCaches(false);
			conn.setInstanceFollowRedirects(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
			setHeader(conn, config.header);
			conn.connect();
			
			byte[] buf = new byte[config.count];
			BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			int iTotal = 0;
			while (true) {
			    int len = in.read(buf);
			    if (len < 0) {
			        break;
			    }
			    os.write(buf, 0, len);
			    iTotal += len;
			    
                if(config.handlerRead != null){
                	Message msg = new Message();
                	msg.what = MSG_HTTP_READ;
                	msg.arg1 = iTotal;
                	msg.arg2 = conn.getContentLength();
                	config.handlerRead.sendMessage(msg);
                }
			    
			}
			in.close();

			byteResponse.buf = os.toByteArray();
			os.close();
			
			if(config.isSeCookie){
			setCookie(conn, strSessionId);
			}
			
			return true;
			
		}catch (Exception e) {
			if(e.getMessage()!=null){
				strErr.append(e.getMessage());
			}
			else {
				strErr.append(e.toString());
			}
			return false;
		}
		
	}
    
	/**
	 * Copies every map entry onto the request in the map's iteration order; a null map adds
	 * nothing.
	 */
	private static void setHeader(HttpURLConnection conn, Map<String, String> header){
		if(header != null){
            Set<String> set = header.keySet();  
            Iterator<String> it = set.iterator(); 
            while (it.hasNext()) {   
                String key = it.next();   
                String val=header.get(key);   
                conn.setRequestProperty(key, val);
            }
		}
	}
	
	private static void setCookie(HttpURLConnection conn, StringBuffer strSessionId){
		// When several Set-Cookie headers arrive, HttpURLConnection returns only the last one.
		String cookie = conn.getHeaderField("Set-Cookie");
		if(cookie != null){
			int end = cookie.indexOf(";");
			// For example, "SID=abc; Path=/" keeps "SID=abc"; a value with no ";" is kept whole.
			String sessionId = end >= 0 ? cookie.substring(0, end) : cookie;
			strSessionId.setLength(0);
			strSessionId.append(sessionId);
		}
	}
    
	public static String generateMultipartBoundary() {
		Random rand = new Random();
		// nextInt(9) gives 0 to 8, so the suffix is 12 to 20 characters long.
		char[] chars = new char[rand.nextInt(9) + 12];
		for (int i = 0; i < chars.length; i++) {
			chars[i] = MULTIPART_CHARS[rand.nextInt(MULTIPART_CHARS.length)];
		}
		return "===GwAndroidBoundary" + new String(chars);
	}
	
    /**
     * 制作Multipart数据
     * @param propertyMap
     * @param config
     * @param fileMap
     * @param strErr
     * @return 成功返回true
     */
	public static boolean createFileBytes(Map<String, String> propertyMap, HttpConfig config,
				Map<String, File> fileMap, GwBytes byteFile, StringBuffer strErr) {
			boolean ret = false;
			// An absent or empty file map fails without writing any text to strErr.
			if (fileMap == null || fileMap.isEmpty()) {
				return false;
			}
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();//分配空间
			try {
				if (propertyMap != null) {
					for (Map.Entry<String, String> propertyEntry : propertyMap.entrySet()) {
						// Each property part is written as the boundary line, a
						// Content-Disposition header, a blank line, the value and a CRLF.
						baos.write(("--" + config.multipartBoundary).getBytes());
						baos.write(LINE_FEED.getBytes());
						baos.write(("Content-Disposition: form-data; name=\""
								+ propertyEntry.getKey() + "\"" +LINE_FEED+ LINE_FEED).getBytes());
						// The one-argument encode uses the platform default charset and turns "a
						// b" into "a+b"; a null value throws and fails the whole build.
						baos.write(URLEncoder.encode( propertyEntry.getValue()).getBytes());
						baos.write(LINE_FEED.getBytes());
					}
				}

				// Every file is read fully into memory, so the body's size is the sum of all files
				// plus headers.
				for (Map.Entry<String, File> fileEntry : fileMap.entrySet()) {
					File deliveredFile = fileEntry.getValue();
					String deliveredFileName = deliveredFile.getName();
					baos.write(("--" + config.multipartBoundary).getBytes());
					baos.write(LINE_FEED.getBytes());
					baos.write(("Content-Disposition: form-data; name=\""
							+ fileEntry.getKey() + "\"; filename=\"" + deliveredFileName + "\"")
							.getBytes());
					baos.write(LINE_FEED.getBytes());
					baos.write("Content-Type: application/octet-stream".getBytes());
					baos.write(LINE_FEED.getBytes());
					baos.write(LINE_FEED.getBytes());
			
					// Each file is copied in 256K reads until read returns -1.
					InputStream iStream = new FileInputStream(fileEntry.getValue());
					byte[] iobuff = new byte[1024 * 256];
						int ioread = 0;
						while (-1 != (ioread = iStream.read(iobuff))) {
							baos.write(iobuff, 0, ioread);
						}
						iStream.close();
					baos.write(LINE_FEED.getBytes());
				}
				// final flag

				baos.write(("--" + config.multipartBoundary + "--").getBytes());
				//将byte[]缓存区，转换成byte[]，方便传给http
				byteFile.buf = baos.toByteArray();
				baos.close();
				ret = true;
			} catch (Exception e) {
				// Appends without clearing, so earlier text in strErr is kept.
				strErr.append(e.getMessage());
			}
			return ret;

		}
	
	//启动java线程同步发送HTTP Post请求，成功返回true
	public static boolean SendToServer_Post_Thread(final HttpConfig config, final String strRequest, final StringBuffer strResponse, final StringBuffer strSessionId, final StringBuffer strErr)
	{
		strErr.setLength(0);
		strResponse.setLength(0);
		// The request runs on a new thread, keeping network I/O off the calling thread, as Android
		// requires on the main thread; join still blocks the caller until it ends.
		class PostThread extends Thread{
			/**
			 * Read only after join, which makes the worker's write visible to this thread.
			 */
			public boolean bResult = true;
			public void run() {
				bResult = SendToServer_Post(config, strRequest, strResponse, strSessionId, strErr);
			}
		};
		PostThread t = new PostThread();
		t.start();
		try {
			t.join();
		} catch (Exception e) {
			strErr.append(e.getMessage());
			return false;
		}
		return t.bResult;
	}

	//启动java线程同步发送HTTP Post请求，成功返回true
	public static boolean SendToServer_Post_Thread(final HttpConfig config, final GwBytes byteRequest, final StringBuffer strResponse, final StringBuffer strSessionId, final StringBuffer strErr)
	{
		strErr.setLength(0);
		class PostThread extends Thread{
			public boolean bResult = true;
			public void run() {
				bResult = SendToServer_Post(config, byteRequest, strResponse, strSessionId, strErr);
			}
		};
		PostThread t = new PostThread();
		t.start();
		try {
			t.join();
		} catch (Exception e) {
			strErr.append(e.getMessage());
			return false;
		}
		return t.bResult;
	}
	
	//启动java线程同步发送HTTP Get请求，成功返回true
	public static boolean SendToServer_Get_Thread(final HttpConfig config, final StringBuffer strResponse, final StringBuffer strSessionId, final StringBuffer strErr){
		strErr.setLength(0);
		strResponse.setLength(0);
		class PostThread extends Thread{
			public boolean bResult = true;
			public void run() {
				bResult = SendToServer_Get(config, strResponse, strSessionId, strErr);
			}
		};
		PostThread t = new PostThread();
		t.start();
		try {
			t.join();
		} catch (Exception e) {
			strErr.append(e.getMessage());
			return false;
		}
		return t.bResult;
	}
		
	//启动java线程同步发送HTTP Get请求，成功返回true
	public static boolean SendToServer_Get_Thread(final HttpConfig config, final GwBytes byteResponse, final StringBuffer strSessionId, final StringBuffer strErr){
		strErr.setLength(0);
		class PostThread extends Thread{
			public boolean bResult = true;
			public void run() {
				bResult = SendToServer_Get(config, byteResponse, strSessionId, strErr);
			}
		};
		PostThread t = new PostThread();
		t.start();
		try {
			t.join();
		} catch (Exception e) {
			strErr.append(e.getMessage());
			return false;
		}
		return t.bResult;
	}
	
	 /**
     * 获得文件大小
     * @return -1为失败
     */
    
    public static int getFileLength(String url)
    {
    	// getContentLength opens the connection as a plain GET and returns -1 if the length is
    	// unknown or exceeds Integer.MAX_VALUE; any exception also leaves -1.
    	int length = -1;
    	try {
    		URL objUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) objUrl.openConnection();
			length = conn.getContentLength();
		} catch (Exception e) {
		}
    	return length;
    }
    
}
