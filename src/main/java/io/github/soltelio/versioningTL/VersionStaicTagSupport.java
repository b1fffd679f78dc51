/*
 * Writes a script or link element to the JSP output. The element carries every dynamic attribute
 * plus the resource URL, and a version query taken from the file's last-modified time. Subclass
 * constructors set tagName, and the container calls the setters and setDynamicAttribute.
 * doStartTag then builds and prints the whole element in one pass.
 */
package io.github.soltelio.versioningTL;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.DynamicAttributes;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * 静态资源标签扩展基库
 *
 */
public abstract class VersionStaicTagSupport extends TagSupport implements DynamicAttributes {

    private static final long serialVersionUID = -7351101227076219136L;

    protected static final String TAG_SCRIPT = "script";
    protected static final String TAG_LINK = "link";

    /**
     * Turns a file's modification time into a 14-digit version string appended as "?v=".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    protected String tagName;
    /**
     * When true, paths starting with "/" get the web application's context path prepended.
     */
    private boolean autoprefix = true;
    private String href;
    private String src;

    public void setAutoprefix(boolean autoprefix) {
        this.autoprefix = autoprefix;
    }
    
    public void setHref(String href) {
        this.href = href;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    /**
     * 获取资源的访问属性名称
     */
    public String getResourceAttr() {
        // Compared by reference, so only the constants assigned by the subclass constructors
        // match; any other tagName throws.
        if (TAG_SCRIPT == tagName) {
            return "src";
        } else if (TAG_LINK == tagName) {
            return "href";
        }
        throw new IllegalArgumentException(String.format("Tag name [%s] not support yet.", tagName));
    }

    /**
     * Returns src for script and href for link, so the other setter's value is ignored.
     */
    public String getResourcePath() {
        if (TAG_SCRIPT == tagName) {
            return this.src;
        } else if (TAG_LINK == tagName) {
            return this.href;
        }
        throw new IllegalArgumentException(String.format("Tag name [%s] not support yet.", tagName));
    }

    @Override
    public void setDynamicAttribute(String uri, String localName, Object value) throws JspException {
        // The namespace uri is dropped; a repeated attribute name keeps only its last value.
        setValue(localName, value);
    }

    @Override
    public int doStartTag() throws JspException {
        try {
            StringBuilder builder = new StringBuilder();

            builder.append(String.format("<%s ", tagName));
            // An unsupported tagName throws IllegalArgumentException here, before anything is
            // printed; the catch below does not handle it.
            String path = getResourcePath();
            String attr = getResourceAttr();

            // 输出标签头
            Enumeration<String> dynamicAttrs = getValues();
            while (dynamicAttrs != null && dynamicAttrs.hasMoreElements()) {
                String key = dynamicAttrs.nextElement();
                Object value = getValue(key);
                builder.append(String.format("%s=\"%s\" ", key, value));
            }
            // 追加版本后缀号
            if (null != path) {
                // Values starting with "http" and blank paths are written unchanged, with no
                // prefix and no version.
                if (path.startsWith("http") || path.trim().equals("")) {
                    builder.append(String.format("%s=\"%s\" ", attr, path));
                } else {
                    // Null when the path maps to no file, as inside an unexpanded WAR.
                    String realPath = pageContext.getServletContext().getRealPath(path);
                    File realFile = realPath == null ? null : new File(realPath);
                    String newPath = path;
                    String contextPath = this.pageContext.getServletContext().getContextPath();
                    // Example: context "/shop" and path "/js/app.js" give "/shop/js/app.js";
                    // "js/app.js" stays as is.
                    if (this.autoprefix && path.startsWith("/")) { //自动追加webcontent根路径基础路径
                        if (!contextPath.equals("/")){
                            newPath = contextPath+path;
                        }
                    }
                    // The file is located from the unprefixed path, and a missing file just drops
                    // the version suffix.
                    if (realFile != null && realFile.exists()) {
                        String version = dateFormat.format(new Date(realFile.lastModified()));
                        builder.append(String.format("%s=\"%s?v=%s\" ", attr, newPath, version));
                    } else {
                        // 若文件不存在
                        builder.append(String.format("%s=\"%s\" ", attr, newPath));
                    }
                }
            }
            // 标签尾: a script element must be closed explicitly in HTML
            builder.append(TAG_SCRIPT == tagName ? "></script>" : "/>");
            pageContext.getOut().print(builder.toString());
            return SKIP_BODY;
        } catch (IOException ioe) {
            // Only the message is kept; the IOException is not attached as the cause.
            throw new JspException("Error: " + ioe.getMessage());
        }
    }
}
