/*
 * A search applet that builds an AWT form, passes queries to a JHLSearchEngine and opens the
 * document chosen from the results. The form has a query field, a search button, four section
 * checkboxes and a result list. init takes the label text from applet parameters, lays out the
 * form, then waits until the engine leaves status 0. Pressing Enter or the button runs doSearch,
 * which turns the checkboxes into a bit mask and fills the list with the engine's result strings.
 * Double-clicking a hit sends its index back to the engine, which returns the URL to show.
 */
package jhl.applets.search;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.net.MalformedURLException;
import java.net.URL;

public final class 
JHLSearch extends Applet 
{
   /**
    * Indexes into labelNames; each slot holds the text of the applet parameter of the same name,
    * or a default.
    */
   final static int QUERY = 0;
   final static int RESULTS = 1;
   final static int SEARCH = 2;
   final static int EMPTY = 3;
   final static int SELECT = 4;
   final static int TITLE = 5;
   final static int HEADINGS = 6;
   final static int LISTS = 7;
   final static int BODY = 8;
   
   /**
    * Array size, one past the highest index (BODY is 8, so 9 slots); it must grow if another label
    * index is added.
    */
   final static int MAX_LABELS = BODY + 1;
   
   Font bestFont;
   
   String labelNames[];
   
   /**
    * Stays null until init, which builds a new engine when there is none or its status is
    * negative.
    */
   JHLSearchEngine engine;
   
   TextField queryField;
   Button searchButton;
   Checkbox title;
   Checkbox headings;
   Checkbox lists;
   Checkbox body;
   Checkbox all;
   List hitList;
      
   public Insets
   insets()
   {
      // A 4-pixel margin keeps the components clear of the 2-pixel bevel that paint draws.
      return new Insets(4, 4, 4, 4);
   }

   public void
   update(Graphics g)
   {
      // Calls paint straight away instead of clearing first, since paint fills the whole
      // background itself.
      paint(g);
   }
   
   public void
   paint(Graphics g)
   {
      Dimension d = size();
      g.setColor(getBackground());
      g.fillRect(0, 0, d.width, d.height);
      
      g.setColor(Color.lightGray);
      // For a 100x50 applet, r=98 and b=48 give light gray lines at x=98 and y=48, white ones at
      // x=99 and y=49, then black lines along the top and left edges.
      int r = d.width - 2;
      int b = d.height - 2;
      g.drawLine(r, 0, r, b);
      g.drawLine(0, b, r, b);
      g.setColor(Color.white);
      r++;
      b++;
      g.drawLine(r, 0, r, b);
      g.drawLine(0, b, r, b);
      g.setColor(Color.black);
      r--;
      g.drawLine(0, 0, r, 0);
      r--;
      g.drawLine(1, 1, r, 1);
      
      b--;
      g.drawLine(0, 0, 0, b);
      b--;
      g.drawLine(1, 1, 1, b);
   }
   
   public void
   init() 
   {
      String fontList[] = getToolkit().getFontList();
      int i;
      String actualFont;

      actualFont = "Dialog";
      // The first font whose name starts with the prefix wins; if none does, Dialog stays.
      for (i = 0; i < fontList.length; i++) {
         if (fontList[i].startsWith("Helvetic")) {
            actualFont = fontList[i];
            break;
         }
      }
      bestFont = new Font(actualFont, Font.PLAIN, 14);
      setFont(bestFont);
      
      labelNames = new String[MAX_LABELS];
      String param;
      param = getParameter("query");
      if (param == null) {
         param = "Enter query:";
      }
      labelNames[QUERY] = param;
      
      param = getParameter("results");
      if (param == null) {
         param = "Results (double click to read):";
      }
      labelNames[RESULTS] = param;

      param = getParameter("search");
      if (param == null) {
         param = "Search";
      }
      labelNames[SEARCH] = param;
      
      param = getParameter("empty");
      if (param == null) {
         param = "No matching documents found";
      }
      labelNames[EMPTY] = param;
      
      param = getParameter("select");
      if (param == null) {
         param = "Search by:";
      }
      labelNames[SELECT] = param;

      param = getParameter("title");
      if (param == null) {
         param = "titles";
      }
      labelNames[TITLE] = param;

      param = getParameter("headings");
      if (param == null) {
         param = "headings";
      }
      labelNames[HEADINGS] = param;

      param = getParameter("lists");
      if (param == null) {
         param = "lists";
      }
      labelNames[LISTS] = param;

      param = getParameter("body");
      if (param == null) {
         param = "body";
      }
      labelNames[BODY] = param;
      
      GridBagLayout gb = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();
      
      setLayout(gb);
      setFont(bestFont);
      setBackground(Color.lightGray);
      
      // One GridBagConstraints object is reused for every component, so each field set here
      // carries over to later components unless it is reset.
      Label l = new Label(labelNames[QUERY]);
      c.insets = new Insets(5, 5, 5, 5);
      c.weightx = 1.0;
      c.anchor = GridBagConstraints.EAST;
      gb.setConstraints(l, c);
      add(l);

      TextField tf = new TextField(40);
      queryField = tf;
      tf.setBackground(Color.white);
      // RELATIVE puts the field second to last in the row, and the button's REMAINDER ends the
      // first row.
      c.gridwidth = GridBagConstraints.RELATIVE;
      c.anchor = GridBagConstraints.CENTER;
      gb.setConstraints(tf, c);
      add(tf);
      
      Button b = new Button(labelNames[SEARCH]);
      searchButton = b;
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.anchor = GridBagConstraints.WEST;
      gb.setConstraints(b, c);
      add(b);

      l = new Label(labelNames[SELECT]);
      c.gridwidth = 1;
      c.anchor = GridBagConstraints.EAST;
      gb.setConstraints(l, c);
      add(l);

      // The checkboxes sit in their own panel so all four share one cell beside the select label.
      Panel p = new Panel();
      GridBagLayout panelGb = new GridBagLayout();
      p.setLayout(panelGb);

      // All four boxes start checked, so by default a search covers every section.
      Checkbox cb = new Checkbox(labelNames[TITLE], null, true);
      title = cb;
      c.weightx = 1.0;
      c.anchor = GridBagConstraints.CENTER;
      c.gridheight = 1;
      c.gridwidth = 1;
      panelGb.setConstraints(cb, c);
      p.add(cb);
     
      cb = new Checkbox(labelNames[HEADINGS], null, true);
      headings = cb;
      panelGb.setConstraints(cb, c);
      p.add(cb);
      
      cb = new Checkbox(labelNames[LISTS], null, true);
      lists = cb;
      panelGb.setConstraints(cb, c);
      p.add(cb);
      
      cb = new Checkbox(labelNames[BODY], null, true);
      body = cb;
      c.gridwidth = GridBagConstraints.REMAINDER;
      panelGb.setConstraints(cb, c);
      p.add(cb);
      
      c.weightx = 0.0;
      c.anchor = GridBagConstraints.WEST;
      gb.setConstraints(p, c);
      add(p);
      
      l = new Label(labelNames[RESULTS]);
      c.anchor = GridBagConstraints.WEST;
      c.insets = new Insets(5, 5, 0, 5);
      c.weightx = 1.0;
      gb.setConstraints(l, c);
      add(l);
      
      List list = new List(10, false);
      hitList = list;
      list.setBackground(Color.white);
      list.setFont(bestFont);
      // weighty 1 with fill BOTH lets the result list take all space left below the labels.
      c.weighty = 1.0;
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.gridheight = GridBagConstraints.REMAINDER;
      c.fill = GridBagConstraints.BOTH;
      c.anchor = GridBagConstraints.CENTER;
      c.insets = new Insets(3, 5, 5, 5);
      gb.setConstraints(list, c);
      add(list);
      
      validate();
      list.delItems(0, list.countItems() - 1);
      // The list starts with the empty label and is disabled, so action will not try to open that
      // line.
      list.addItem(labelNames[EMPTY]);
      list.disable();
      searchButton.disable();
      // Polls every 500 ms, which blocks init while the engine reports 0; an interrupt ends the
      // wait early.
      if (engine == null || engine.getStatus() < 0) {
         engine = new JHLSearchEngine(this);
         try {
            // status 0: index still loading
            while (engine.getStatus() == 0) {
               Thread.sleep(500);
            }
         }
         catch (InterruptedException e) {
         }
      }
      // The button is enabled only for a positive status, so a negative status leaves search
      // unavailable.
      if (engine.getStatus() > 0) {
         searchButton.enable();
      }
   }
   
   public void
   doList(List hl, int index)
   {
      URL u = null;

      try {
         // The engine turns the list index into a URL; a malformed URL is printed and nothing is
         // opened.
         u = engine.getResultUrl(index);
      }
      catch (MalformedURLException e) {
         System.out.println(e.getMessage());
         return;
      }
      getAppletContext().showStatus(u.toString());
      // The list is disabled after opening a hit, so further double-clicks are ignored until the
      // next search enables it again.
      hitList.disable();
      String target = getParameter("target");
      if (target == null) {
         getAppletContext().showDocument(u);
      }
      else {
         getAppletContext().showDocument(u, target);
      }
   }
   
   public void
   doSearch(TextField tf, List hl, Button b)
   {
      // Searching does nothing until the engine reports a positive status.
      if (engine == null || engine.getStatus() <= 0) {
         return;
      }
      b.disable();
      hl.enable();
      // bit mask of document sections to search
      int sections = 0;
      if (title.getState()) 
         sections |= 1;
      if (headings.getState()) 
         sections |= 2;
      if (lists.getState()) 
         sections |= 4;
      if (body.getState()) 
         sections |= 8;
      String result[] = null;
      // With no box checked the engine is not called, result stays null and the empty label is
      // shown.
      if (sections != 0) {
         result = engine.search(tf.getText(), sections);
      }
      hl.delItems(0, hl.countItems() - 1);
      // A zero-length result array leaves the list cleared, enabled and without items.
      if (result != null) {
         int arrayLen = result.length;
         for (int i = 0; i < arrayLen; i++) {
            hl.addItem(result[i]);
         }
         
      }
      else {
         hl.addItem(labelNames[EMPTY]);
         hl.disable();
      }
      b.enable();
   }
   
   public boolean
   handleEvent(Event evt) 
   {
      // Enter starts a search and the event is consumed, so it goes no further.
      if (evt.id == Event.KEY_PRESS && evt.key == Event.ENTER) {
         doSearch(queryField, hitList, searchButton);
         return true;
      }
      else {
         return super.handleEvent(evt);
      }
   }
   
   public boolean
   action(Event evt, Object arg) {
      if (evt.target instanceof Button) {
         // The button is recognised by its label text, which comes from the same labelNames entry
         // used to build it.
         if (arg.toString().equals(labelNames[SEARCH])) {
            doSearch(queryField, hitList, searchButton);
            return true;
         }
         else {
            return false;
         }
      }
      else if (evt.target instanceof List) {
         // The selected hit is opened only while the list is enabled; the event is consumed either
         // way.
         if (hitList.isEnabled()) {
            doList(hitList, hitList.getSelectedIndex());
         }
         return true;
      }
      else {
         return super.action(evt, arg);
      }
  }

}
