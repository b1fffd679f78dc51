/*
 * Configures the versioned resource tag to emit a script element whose path comes from src.
 */
package io.github.soltelio.versioningTL;

/**
 * 脚本标签扩展类
 * 
 */
public class VersionStaicScriptTagSupport extends VersionStaicTagSupport{

	private static final long serialVersionUID = 5991406993541510474L;
	
	public VersionStaicScriptTagSupport(){
		super();
		super.tagName = TAG_SCRIPT;
	}
}
