package itm.nr.search;

import itm.nr.url.UrlWrapper;
import itm.nr.util.ResultDocument;

import java.io.PrintStream;
import java.net.MalformedURLException;

public class SearchHit
{
  private UrlWrapper url;
  private int id;
  private int size;
  private ResultDocument document;

  public SearchHit(int paramInt1, UrlWrapper paramUrl, int paramInt2, ResultDocument paramDocument)
  {
    this.id = paramInt1;
    this.url = paramUrl;
    this.size = paramInt2;
    this.document = paramDocument;
  }

  public String getFullUrl()
  {
    String str1 = this.url.toString();
    String str2 = this.url.getProtocol();
    if (str1.startsWith(new StringBuffer().append(str2).append("://").toString())) {
      return str1;
    }

    int i = str2.length() + 1;
    int j = str1.length();
    return new StringBuffer().append(str2).append("://").append(str1.substring(i, j)).toString();
  }

  public void setUrl(UrlWrapper paramUrl)
  {
    this.url = paramUrl;
  }

  public void setUrl(String paramString) throws MalformedURLException {
    this.url = new UrlWrapper(paramString);
  }

  public void setTitle(String paramString) {
    this.document.setTitle(paramString);
  }

  public void setContents(String paramString) { this.document.setContent(paramString);
  }

  public void printHit(PrintStream paramPrintStream, boolean paramBoolean)
  {
    // Fields are separated by two spaces.
    paramPrintStream.println(new StringBuffer().append("URL ").append(getId()).append("  ").append(getUrl()).append("  ").append(getSize()).toString());

    this.document.writeTo(paramPrintStream, paramBoolean);
  }

  public void printContents(PrintStream paramPrintStream, boolean paramBoolean)
  {
    // An empty document prints nothing.
    if (this.document.length() > 0)
      this.document.writeHtml(paramPrintStream, paramBoolean);
  }

  public void printSummary(PrintStream paramPrintStream)
  {
    paramPrintStream.println(getUrl());
    paramPrintStream.println(getId());
    paramPrintStream.println(new StringBuffer().append("SIZE:").append(getSize()).toString());
    // A blank title prints as "Untitled" and blank contents as "...".
    if (getTitle().trim().length() == 0) {
      paramPrintStream.println("TITLE:Untitled");
    } else {
      paramPrintStream.println(new StringBuffer().append("TITLE:").append(getTitle()).toString());
    }
    if (getContents().trim().length() == 0) {
      paramPrintStream.println("CONTENTS:...");
    } else {
      paramPrintStream.println(new StringBuffer().append("CONTENTS:").append(getContents()).toString());

    }
  }

  public int getId()
  {
    return this.id;
  }

  public UrlWrapper getUrl() {
    return this.url;
  }

  public int getSize() {
    return this.size;
  }

  public String getContents() {
    return this.document.getContent().toString();
  }

  public String getTitle() {
    return this.document.getTitle().toString();
  }

  public void rebase(String paramString1, String paramString2)
    throws MalformedURLException
  {
    String str = getFullUrl();
    if (paramString1.length() == 0) return;

    if (!str.startsWith(paramString1))
    {
      return;
    }

    str = new StringBuffer().append(paramString2).append(str.substring(paramString1.length())).toString();
    this.url = new UrlWrapper(str);
  }
}
