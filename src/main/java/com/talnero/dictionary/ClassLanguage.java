package com.talnero.dictionary;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list of available languages and the selected one, and resolves resource names by
 * appending the selected language's suffix. The suffixes must match those used in the resource
 * names.
 */
public class ClassLanguage {

	//------------------------------------------------------------
	// members
	//------------------------------------------------------------
	public static final String m_csDefaultResourceType = "string";		//default resource type
	public String	m_sLanguage;										//title of current language in that language
	public String	m_sLanguageSuffix;									//suffix of current language
	
	private Context	m_tContext;											//context
	private List<ClassLanguageEntry> 
					m_tlLanguages = new ArrayList<ClassLanguageEntry>();//list of available languages
	/**
	 * Starts at 0 although no language is selected yet; name, abbreviation and suffix stay empty
	 * until a SetLanguageBy call succeeds.
	 */
	private int		m_iCurrentIndex = 0;								//index of current language
	private String	m_sCurrentSuffix;									//suffix of current language
	private String	m_sCurrentName;										//name of current language
	private String	m_sCurrentAbbreviation;								//abbreviation of current language
	
	//------------------------------------------------------------
	// c/d
	//------------------------------------------------------------
	public ClassLanguage(Context tContext) {
		//store context
		m_tContext = tContext;
		//update current values
		UpdateCurrentValues(-1);
	}

	/**
	 * iIndex is used as a position in the list, while the SetLanguageBy methods pass the entry's
	 * stored index. These agree for entries added with the three-argument AddLanguage. Any index
	 * out of range, such as the -1 from the constructor, clears all three values to empty strings,
	 * so resources then resolve without a suffix.
	 */
	public void UpdateCurrentValues(int iIndex) {
		if (iIndex >= 0 && iIndex < m_tlLanguages.size()) {
			m_sCurrentSuffix = m_tlLanguages.get(iIndex).m_sSuffix;
			m_sCurrentName = m_tlLanguages.get(iIndex).m_sName;
			m_sCurrentAbbreviation = m_tlLanguages.get(iIndex).m_sAbbreviation;
		} else {
			m_sCurrentSuffix = "";
			m_sCurrentName = "";
			m_sCurrentAbbreviation = "";
		}
	}
	
	//----------------------------------------------------------------------------
	// adds a language to the list of supported languages
	// note: language suffixes must match those from the corresponding
	//		 resource folders
	//----------------------------------------------------------------------------
	public void AddLanguage(int iIndex, String sName, String sAbbreviation, String sSuffix) {
		// The given index is stored as is; it is not checked against the list position or against
		// other entries.
		m_tlLanguages.add(new ClassLanguageEntry(iIndex, sName, sAbbreviation, sSuffix));
	}
	
	//----------------------------------------------------------------------------
	// adds a language to the list of supported languages
	// note: language suffixes must match those from the corresponding
	//		 resource folders
	//----------------------------------------------------------------------------
	public void AddLanguage(String sName, String sAbbreviation, String sSuffix) {
		// The stored index equals the list position: the first language gets 0, the second 1, and
		// so on.
		m_tlLanguages.add(new ClassLanguageEntry(m_tlLanguages.size(), sName, sAbbreviation, sSuffix));
	}
	
	//----------------------------------------------------------------------------
	// sets language by given name, returns false if not found
	//----------------------------------------------------------------------------
	public boolean SetLanguageByName(String sName) {
		int i;
		// If the name is not found, the current language and its cached values are left unchanged.
		if ((i = GetIndexByName(sName)) == -1) return false;
		m_iCurrentIndex = i;
		UpdateCurrentValues(i);
		return true;
	}
	
	//----------------------------------------------------------------------------
	// sets language by given abbreviation, returns false if not found
	//----------------------------------------------------------------------------
	public boolean SetLanguageByAbbreviation(String sAbbreviation) {
		int i;
		if ((i = GetIndexByAbbreviation(sAbbreviation)) == -1) return false;
		m_iCurrentIndex = i;
		UpdateCurrentValues(i);
		return true;
	}
	
	//----------------------------------------------------------------------------
	// returns index of current language
	//----------------------------------------------------------------------------
	public int GetCurrentIndex() {
		return m_iCurrentIndex;
	}
	
	//----------------------------------------------------------------------------
	// returns abbreviation of current language; empty string if none is set
	//----------------------------------------------------------------------------
	public String GetCurrentAbbreviation() {
		return m_sCurrentAbbreviation;
	}
	
	//----------------------------------------------------------------------------
	// returns name of current language; empty string if none is set
	//----------------------------------------------------------------------------
	public String GetCurrentName() {
		return m_sCurrentName;
	}
	
	//----------------------------------------------------------------------------
	// returns suffix of current language; empty string if none is set
	//----------------------------------------------------------------------------
	public String GetCurrentSuffix() {
		return m_sCurrentSuffix;
	}
	
	//----------------------------------------------------------------------------
	// returns suffix of given abbreviation; returns empty string if not found
	//----------------------------------------------------------------------------
	public String GetSuffixByAbbreviation(String sAbbreviation) {
		//return suffix if abbreviation is found
		for (int i = 0; i < m_tlLanguages.size(); i++) {
			// The first entry in list order wins. A null argument never matches, because equals is
			// called on the stored value.
			if (m_tlLanguages.get(i).m_sAbbreviation.equals(sAbbreviation)) return m_tlLanguages.get(i).m_sSuffix;
		}
		//return empty string because abbreviation was not found
		return "";
	}
	
	//----------------------------------------------------------------------------
	// returns abbreviation of given name; returns empty string if not found
	//----------------------------------------------------------------------------
	public String GetAbbreviationByName(String sName) {
		//return abbreviation if name is found
		for (int i = 0; i < m_tlLanguages.size(); i++) {
			if (m_tlLanguages.get(i).m_sName.equals(sName)) return m_tlLanguages.get(i).m_sAbbreviation;
		}
		//return empty string because name was not found
		return "";
	}
	
	//----------------------------------------------------------------------------
	// returns index of given suffix; returns 0 if not found
	//----------------------------------------------------------------------------
	public int GetIndexBySuffix(String sSuffix) {
		//return index if suffix is found, otherwise 0
		int iIndex = 0;
		// A miss returns 0, so it cannot be told apart from the language whose index is 0.
		for (int i = 0; i < m_tlLanguages.size(); i++) {
			if (m_tlLanguages.get(i).m_sSuffix.equals(sSuffix)) {
				iIndex = m_tlLanguages.get(i).m_iIndex;
				break;
			}
		}
		return iIndex;
	}
	
	//----------------------------------------------------------------------------
	// returns index of given abbreviation; returns -1 if not found
	//----------------------------------------------------------------------------
	public int GetIndexByAbbreviation(String sAbbreviation) {
		//return index if abbreviation is found, otherwise -1
		for (int i = 0; i < m_tlLanguages.size(); i++) {
			// Returns the entry's stored index, not its loop position.
			if (m_tlLanguages.get(i).m_sAbbreviation.equals(sAbbreviation)) return m_tlLanguages.get(i).m_iIndex;
		}
		//return -1 because abbreviation was not found
		return -1;
	}
	
	//----------------------------------------------------------------------------
	// returns index of given name; returns -1 if not found
	//----------------------------------------------------------------------------
	public int GetIndexByName(String sName) {
		//return index if name is found, otherwise -1
		for (int i = 0; i < m_tlLanguages.size(); i++) {
			// Returns the entry's stored index, not its loop position.
			if (m_tlLanguages.get(i).m_sName.equals(sName)) return m_tlLanguages.get(i).m_iIndex;
		}
		//return -1 because name was not found
		return -1;
	}
	
	//----------------------------------------------------------------------------
	// returns resource value in the current language
	//----------------------------------------------------------------------------
	public int GetResourceValue(String sResourceName, String sResourceType) {
		//append suffix of current language if set
		if (m_sCurrentSuffix != null && m_sCurrentSuffix.length() > 0) sResourceName += m_sCurrentSuffix;
		
		//return resource ID
		try {return m_tContext.getResources()
				.getIdentifier(sResourceName, sResourceType, m_tContext.getPackageName());} catch(Exception e) {}
		// Reached only if the lookup threw. Resources.getIdentifier itself reports an unknown name
		// as 0, so callers can see either 0 or -1 for "not found".
		return -1;
	}
	/**
	 * Uses the "string" resource type.
	 */
	public int GetResourceValue(String sResourceName) {return GetResourceValue(sResourceName, m_csDefaultResourceType);}
	
	//----------------------------------------------------------------------------
	// returns resource string in the current language
	//----------------------------------------------------------------------------
	public String GetResourceString(String sResourceName, String sResourceType) {
		//return resource string, or the resource name if it cannot be resolved
		try {sResourceName = m_tContext.getString(GetResourceValue(sResourceName, sResourceType));} catch(Exception e) {}
		// On failure this returns the plain name without the language suffix, because the suffixed
		// name exists only inside GetResourceValue. For example, "title" comes back as "title" and
		// not "title" plus suffix.
		return sResourceName;
	}
	/**
	 * Uses the "string" resource type.
	 */
	public String GetResourceString(String sResourceName) {return GetResourceString(sResourceName, m_csDefaultResourceType);}
	
	//------------------------------------------------------------
	// language entry
	//------------------------------------------------------------
	private class ClassLanguageEntry {

		//members
		public int			m_iIndex;
		public String		m_sName;
		public String		m_sAbbreviation;
		public String		m_sSuffix;
		
		//c'tor
		@SuppressWarnings("unused")
		private ClassLanguageEntry() {}
		
		//c/d
		public ClassLanguageEntry(int iIndex, String sName, String sAbbreviation, String sSuffix) {
			m_iIndex = iIndex;
			m_sName = sName;
			m_sAbbreviation = sAbbreviation;
			m_sSuffix = sSuffix;
		}
	}
}
