/*
 * A single search result that pairs a URL, a rank and a size with a ResultDocument holding its
 * title and contents. It prints itself either as a "URL rank url size" line followed by the
 * document, or as a labelled summary.
 */
package itm.nr.search;

import itm.nr.url.UrlWrapper;
import itm.nr.util.ResultDocument;

import java.io.PrintStream;
import java.net.MalformedURLException;

public class SearchHit
{
  private UrlWrapper url;
  private int rank;
  private int size;
  private ResultDocument document;

  public SearchHit(int rank, UrlWrapper url, int size, ResultDocument document)
  {
    this.rank = rank;
    this.url = url;
    this.size = size;
    this.document = document;
  }

  public String getFullUrl()
  {
    String dbUrl = this.url.toString();
    String protocol = this.url.getProtocol();
    if (dbUrl.startsWith(new StringBuffer().append(protocol).append("://").toString())) {
      return dbUrl;
    }

    int i = protocol.length() + 1;
    int j = dbUrl.length();
    return new StringBuffer().append(protocol).append("://").append(dbUrl.substring(i, j)).toString();
  }

  public void setUrl(UrlWrapper url)
  {
    this.url = url;
  }

  public void setUrl(String urlStr) throws MalformedURLException {
    this.url = new UrlWrapper(urlStr);
  }

  public void setTitle(String title) {
    this.document.setTitle(title);
  }

  public void setContents(String contents) { this.document.setContent(contents);
  }

  public void printHit(PrintStream out, boolean htmlFlag)
  {
    out.println(new StringBuffer().append("URL ").append(getRank()).append("  ").append(getUrl()).append("  ").append(getSize()).toString());

    this.document.writeTo(out, htmlFlag);
  }

  /**
   * Nothing is written for an empty document.
   */
  public void printContents(PrintStream out, boolean htmlFlag)
  {
    if (this.document.length() > 0)
      this.document.writeHtml(out, htmlFlag);
  }

  /**
   * Blank or whitespace-only fields are written as "TITLE:Untitled" and "CONTENTS:..." so that
   * every label line is always present.
   */
  public void printSummary(PrintStream out)
  {
    out.println(getUrl());
    out.println(getRank());
    out.println(new StringBuffer().append("SIZE:").append(getSize()).toString());
    if (getTitle().trim().length() == 0) {
      out.println("TITLE:Untitled");
    } else {
      out.println(new StringBuffer().append("TITLE:").append(getTitle()).toString());
    }
    if (getContents().trim().length() == 0) {
      out.println("CONTENTS:...");
    } else {
      out.println(new StringBuffer().append("CONTENTS:").append(getContents()).toString());

    }
  }

  public int getRank()
  {
    return this.rank;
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

  public void rebase(String oldPiece, String newPiece)
    throws MalformedURLException
  {
    String urlStr = getFullUrl();
    if (oldPiece.length() == 0) return;

    if (!urlStr.startsWith(oldPiece))
    {
      return;
    }

    urlStr = new StringBuffer().append(newPiece).append(urlStr.substring(oldPiece.length())).toString();
    this.url = new UrlWrapper(urlStr);
  }
}
