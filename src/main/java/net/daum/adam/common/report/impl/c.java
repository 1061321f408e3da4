/*
 * Builds a crash report for a throwable. The report holds the service and referer set through the
 * setters, an error key chosen from the stack frames and the stack trace text, plus device,
 * memory, app, time and network details. a(Throwable) returns null for a throwable whose trace
 * never mentions the publisher package; otherwise it returns whatever it filled before any
 * failure. Set the service, referer and debug flag before building, because the report copies
 * their values at that moment. a(String[]) is a separate helper that joins non-empty strings one
 * per line.
 */
package net.daum.adam.common.report.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Time;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;

public class c {
	private String referer = null;
    private String service = null;		
    /**
     * Stored as the text "yes" or "no" because it goes into the report as a string; a(boolean)
     * switches it.
     */
    private String debugEnabled = NO;
    
    /**
     * Supplied by the caller and formatted into the report as the app start date.
     */
    private final Time startTime;
    private final Context context;    
    private static final String YES = "yes";
    private static final String NO = "no";
    
    public c(Context _context, Time _time) {
    	context = _context;
        startTime = _time;    	
    }
    
    /**
     * Prints the throwable and then each cause in turn into one buffer, so the text of every link
     * in the chain is searched and reported.
     */
    private static String getStackTraceString(Throwable e) {
        StringWriter stack = new StringWriter();
        PrintWriter pw = new PrintWriter( stack );
        // Walk the Throwable and all its causes.
        while (e != null) {
        	e.printStackTrace( pw );
            e = e.getCause();
        }
        String result = stack.toString();
        pw.close();
        
        return result;
    }

	/**
	 * a() and a(String) hold the service; b() and b(String) hold the referer, which getErrorKey
	 * and getRefererHost use for WebView errors.
	 */
	public String a() {
		return service;
	}

	public void a(String service) {
		this.service = service;
	}

	public String b() {
		return referer;
	}
	public void b(String referer) {
		this.referer = referer;
	}
	public void a(boolean enabled) {
		if (enabled) {
			this.debugEnabled = YES;
		} else {
			this.debugEnabled = NO;
		}
		
	}    

    /**
     * Builds the report for the given throwable.
     *
     * @return The report, or null if the stack trace does not involve the publisher SDK.
     */
    public e a(Throwable e) {
    	// Filled step by step; if any put throws, the catch below keeps the fields added so far
    	// and the partial report is still returned.
    	e finalReport = new e();
        try {
        	finalReport.put(k.SERVICE, this.service);
        	finalReport.put(k.MA_REPORT_LIB_VERSION, net.daum.adam.common.report.a.a().b());
        	finalReport.put(k.MA_PLATFORM, "android");
            // A null throwable skips the key, trace and memory-dump fields and passes the filter,
            // so only the environment fields are reported.
            if (e != null) { 
                // CASE. Crash/Exception occurred
            	String key = getErrorKey(e);
            	finalReport.put(k.KEY, key);
            	// Only WebView errors also carry the referer and its host.
            	if (key.equals("AND_JAVA_WEBVIEW_ERROR")) {
            		finalReport.put(k.HOST, getRefererHost());
            		finalReport.put(k.REFERER, this.referer);
            	}
                
                // The full trace text, causes included, must mention the publisher package;
                // otherwise nothing is reported and null is returned.
                if (getStackTraceString(e).indexOf("net.daum.adam.publisher") == -1) {
                    return null;
                }
                
                finalReport.put(k.MA_STACK_TRACE, getStackTraceString(e));                	
                if (!(e instanceof OutOfMemoryError)) {
                	finalReport.put(k.MA_DUMPSYS_MEMINFO, a.a());
                }                
            }
        	finalReport.put(k.MA_DEBUG_ENABLED, this.debugEnabled);
        	finalReport.put(k.MA_PACKAGE_NAME, "net.daum.adam.publisher");
        	finalReport.put(k.MA_APP_VERSION_NAME, "2.3.3");
        	finalReport.put(k.MA_USER_APP_START_DATE, startTime.format3339(false));
            finalReport.put(k.MA_PHONE_MODEL, Build.MODEL);
            finalReport.put(k.MA_BRAND, Build.BRAND);
            // Android Version
            finalReport.put(k.MA_SDK_VERSION, Build.VERSION.RELEASE);
            // CPU
            finalReport.put(k.MA_CPU_ABI, Build.CPU_ABI);
            // CPU_ABI2 exists only from API level 8 (Froyo), so older devices omit it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                finalReport.put(k.MA_CPU_ABI2, Build.CPU_ABI2);
            }

                finalReport.put(k.MA_DISPLAY, Build.DISPLAY);
                // Memory
                finalReport.put(k.MA_TOTAL_MEM_SIZE, Long.toString(h.b()));
                finalReport.put(k.MA_AVAILABLE_MEM_SIZE, Long.toString(h.a()));
        	
            Time nowTime = new Time();
            nowTime.setToNow();
        	finalReport.put(k.MA_USER_CRASH_DATE, nowTime.format3339(false));
        	finalReport.put(k.MA_INSTALLATION_ID, g.a(context));        	
            finalReport.put(k.MA_DEVICE_FEATURES, f.a(context));
            finalReport.put(k.MA_ENVIRONMENT, j.a(Environment.class));
            final String adamVersion = net.daum.adam.common.a.g.b(context);
            finalReport.put(k.ADAM_PACKAGE_NAME, context.getPackageName());
            // A null version from the lookup is reported as "not set".
            finalReport.put(k.ADAM_APP_VERSION_NAME, adamVersion==null?"not set":adamVersion);
            finalReport.put(k.MA_NETWORK, getNetworkType());
        } catch (Throwable th) {
        	// the report is returned as far as it was built
        }
        return finalReport;
    }
    /**
     * Reports "mobile" only when the active network's type name is exactly "MOBILE"; any other
     * connected type is reported as "wifi". The other branches return a descriptive text instead
     * of a type.
     */
    private String getNetworkType() {
        String networkTypeString = "";
        ConnectivityManager connectivity = null;
        if (context != null) {
            connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                    NetworkInfo activeNetWorkInfo = connectivity.getActiveNetworkInfo();
                    if (activeNetWorkInfo != null && activeNetWorkInfo.isConnected()) {
                            String type = activeNetWorkInfo.getTypeName();
                            if (type.equals("MOBILE")) {
                                networkTypeString = "mobile";
                            } else {
                                networkTypeString = "wifi";
                            }
                    } else {
                            networkTypeString = "No network activated";
                    }

            } else {
                    networkTypeString = "Couldn't get the connection manager";
            }
        } else {
            networkTypeString = "Context was not given";
		}
        return networkTypeString;
    }
    /**
     * A null referer gives an empty host; otherwise the result is the host part of the referer
     * URL, and a malformed URL leaves it null.
     */
    private String getRefererHost() {
        String host = this.referer == null ? "" : null;
        try {
            if (host == null) host = new URL(this.referer).getHost();
        } catch (MalformedURLException ex) {
        }
		return host;
    }	
    /**
     * The WebView key applies only when a referer is set and some frame's class name, ignoring
     * case, contains "webkit" or "webview". Only the top throwable's own frames are checked, not
     * its causes. Otherwise the key follows the throwable's type, and any type other than the two
     * named ones gets the general key.
     */
    private String getErrorKey(Throwable e) {
    	String key = null;
    	if (this.referer != null) {
	    	for(StackTraceElement ste : e.getStackTrace()) {
	    		if (ste.getClassName().toLowerCase().contains("webkit") || 
	    			ste.getClassName().toLowerCase().contains("webview")
	    		) {
	    			key = "AND_JAVA_WEBVIEW_ERROR";
	    			break;
	    		}
	    	}
    	}
    	if (key == null) {     		
	    	if (e instanceof NullPointerException) {
	    		key = "AND_JAVA_NULL_POINTER_ACCESS";
	    	} else if (e instanceof OutOfMemoryError) {
	    		key = "AND_JAVA_OUT_OF_MEMORY";
	    	} else {
	    		key = "AND_JAVA_GENERAL_ERROR";
	    	}
    	}
        return key; 
    }

    /**
     * Joins the non-empty strings, one per line.
     *
     * @param strings Strings to be joined line by line.
     * @return A single String containing all strings one with each separate line.
     */
    public String a(String[] strings) {
        // Empty and null entries are skipped, so {"a", "", null, "b"} gives "a\nb\n", ending in a
        // newline.
        StringWriter w = new StringWriter();
        for (String s : strings) {
            // Only append non-empty strings
            if (!TextUtils.isEmpty(s)) {
                w.write(s);
                w.append('\n');
            }
        }
        return w.toString();
    }
}
