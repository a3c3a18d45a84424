package com.talnero.dictionary;

import android.content.Context;

import java.io.File;

/**
 * Splits file paths into the parts that the dialogs need.
 */
public class ClassFile {

	private Context	m_tContext;		//application context

	public ClassFile(Context tContext) {
		m_tContext = tContext;
	}

	//----------------------------------------------------------------------------
	// returns the name after the last folder separator, without its extension
	// unless bWithExtension is set; null for no path
	//----------------------------------------------------------------------------
	public String GetFileName(String sPath, boolean bWithExtension) {
		if (sPath == null) return null;
		String sName = new File(sPath).getName();
		if (bWithExtension) return sName;
		return sName.substring(0, sName.length() - GetFileExtension(sName).length());
	}

	//----------------------------------------------------------------------------
	// returns the extension of the file's name with its dot (".adc"), "" if none
	//----------------------------------------------------------------------------
	public String GetFileExtension(String sPath) {
		if (sPath == null) return "";
		String sName = new File(sPath).getName();
		int iDot = sName.lastIndexOf('.');
		return (iDot == -1) ? "" : sName.substring(iDot);
	}
}
