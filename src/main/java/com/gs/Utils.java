/*
 * Builds a shortened stack trace: it splits the printed trace on " at " separators, then keeps the
 * first part (the exception line) and only those frames that contain this package's name.
 */
package com.gs;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Utils  {
	
	public static String getStackTrace(Throwable t)
	{
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw, true);
		t.printStackTrace(pw);
		pw.flush();
		sw.flush();
		
		String packageString = Utils.class.getPackage().getName();
		
		String[] traces = sw.toString().split("\\sat\\s");

		int i=0;
		String dump = "";
		
		for (String tracePart: traces) 
		{
			if (i == 0) dump += tracePart;
			else if (tracePart.contains(packageString)) dump += tracePart;
			i++;
		}
		
		return dump;
	}

}
