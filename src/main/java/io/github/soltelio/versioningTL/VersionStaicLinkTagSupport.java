/*
 * Configures the versioned resource tag to emit a link element whose path comes from href.
 */
package io.github.soltelio.versioningTL;

/**
 * Link 标签扩展
 * 
 */
public class VersionStaicLinkTagSupport extends VersionStaicTagSupport{
	
	private static final long serialVersionUID = 4741314256000492770L;
	
	public VersionStaicLinkTagSupport(){
		super();
		super.tagName = TAG_LINK;
	}
}
