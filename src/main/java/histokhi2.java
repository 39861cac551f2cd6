/*
 * Simulates repeated random draws and shows how a chi-square-like statistic is distributed, as an
 * applet or as a standalone window. The donnees constructor runs each experiment: it drops nval
 * uniform draws into nch categories and stores the squared deviations from the expected counts,
 * divided by nval squared. The dessin canvas bins these values into a histogram and draws the
 * scaled chi-square density over it, along with the median and a threshold. The controles and
 * table panels hold the editable parameters. Their buttons write the values into the shared dessin
 * fields, call dessin.init() and then set the retrace flags so that the canvas and the table are
 * redrawn.
 */
import java.awt.BorderLayout;

public class histokhi2 extends java.applet.Applet
{
  static final long serialVersionUID = 180131L;
  controles C;
  dessin D;
  table T;
  /**
   * Reads an applet parameter as a double and keeps the default par when the parameter is absent
   * (null) or does not parse.
   */
  private double gparmd(String n, double par)
  { try
    { return Double.parseDouble(getParameter(n)); }
    catch (NumberFormatException nfe) {}
    catch (NullPointerException npe) {}
    return par;
  }
  /**
   * Reads an integer parameter like gparmd does, but also turns any value of zero or below,
   * including a non-positive default, into 1, so that class and draw counts are never zero.
   */
  private int gparmi(String n, int par)
  { try
    { par = Integer.parseInt(getParameter(n)); }
    catch (NumberFormatException nfe) {}
    catch (NullPointerException npe) {}
    if (par <= 0) return 1;
    return par;
  }
  public void init()
  { double min = gparmd("min", 0.0);
    double max = gparmd("max", 0.05);
    int nclasses = gparmi("nclasses", 20);
    int nvaleurs = gparmi("nvaleurs", 200);
    int nval = gparmi("nval", 100);
    int nch = gparmi("nch", 6);
    // At least two categories are needed, because the curve uses nch - 1 degrees of freedom.
    if (nch <= 1) nch = 2;
    setLayout(new BorderLayout());
    D = new dessin(min, max, nclasses, nvaleurs, nval, nch);
    C = new controles(D);
    T = new table(D, C);
    // controles is built before table, so its T link is filled in here; ap() and actionPerformed
    // dereference it.
    C.T = T;
    add(C, "North");
    add(D, "Center");
    add(T, "South");
  }
  public void destroy()
  { remove(D);
    remove(C);
    remove(T);
  }
  public String getAppletInfo()
  { return "histokhi2 par a. Dupont";
  }
  protected class dessin extends java.awt.Canvas
  { static final long serialVersionUID = 180131L;
    /* image (tampon) et contexte graphique (pour y dessiner) */
    java.awt.Image img;
    java.awt.Graphics g;
    /* largeur et hauteur, hauteur maximale des barres */
    int w, h, hmax;
    /* nombre : de classes, de valeurs, de tirages, de modalités */
    int nclasses, nvaleurs, nval, nch;
    /* pour compter les valeurs*/
    int[] histogramme;
    /* pour fixer les classes */
    double[] ref;
    /* valeurs limites, valeurs calculées et reference :
       le tableau ref[i] contient le minimum de la classe numero i */
    double min, max, mult, dv, med, seuil;
    boolean retrace, tok;
    String surl;
    String message;
    donnees don;
    
    public dessin(double min, double max, int nclasses, int nvaleurs, int nval, int nch)
    { super();
      this.min = min;
      this.max = max;
      this.nclasses = nclasses;
      this.nvaleurs = nvaleurs;
      this.nval = nval;
      this.nch = nch;
      // The values are overwritten with -1 right after generation, and paint uses -1 in valeurs[0]
      // as the sign that no simulation is to be shown yet. Real values are never negative.
      this.don = new donnees(nvaleurs, nval, nch);
      for (int i = 0; i < don.valeurs.length; ++ i)
        don.valeurs[i] = - 1.0;
      // tok turns on the progressive, value-by-value drawing in paint.
      tok = true;
      mult = 1.0;
      seuil = 10.0;
      init();
    }
    /**
     * Rebuilds the class lower bounds and zeroes the counts. It must run before each retrace,
     * because paint adds to histogramme without clearing it. Example: with min 0, max 0.05 and 20
     * classes, ref[i] = 0.0025 * i.
     */
    private void init()
    { /* réallouer l'histogramme s'il est trop petit */
      // The arrays are only reallocated when they grow, so after nclasses shrinks they can be
      // longer than nclasses, and every loop stops at nclasses.
      if ((histogramme == null) || (nclasses > histogramme.length))
      { histogramme = new int[nclasses];
        ref = new double[nclasses];
      }
      for (int i = 0; i < nclasses; ++ i)
      { histogramme[i] = 0;
        ref[i] = min + (max - min) * i / nclasses;
      }
      hmax = 0;
    }
    /* surcharge de update pour éviter l'effacement de l'applet */
    public void update(java.awt.Graphics g)
    { paint(g);
    }
    public void message(java.awt.Graphics g, String s)
    { g.setColor(java.awt.Color.black);
      g.drawString(s, 10, 10);
    }
    /**
     * Bars are c = w / nclasses pixels wide. d is pixels per count, chosen so that the tallest bar
     * (hmax) reaches h - 100 and leaves room at the top for the text lines.
     */
    private void painthisto(java.awt.Graphics g)
    { int c, x, y;
      double d;
      g.setColor(java.awt.Color.black);
      g.drawRect(0, 0, w - 1, h - 1);
      g.setColor(java.awt.Color.blue);
      c = w / nclasses;
      d = (double)(h - 100) / hmax;
      for (int i = 0; i < nclasses; ++ i)
      { x = (int)(d * histogramme[i]);
        g.drawRect(c * i, h - x - 1, c, x + 1);
      }
      g.setColor(java.awt.Color.black);
      // Marks the hmax count at the top of the tallest bar with a short tick.
      y = h - (int)(d * hmax) - 1;
      g.drawString(Integer.toString(hmax), 0, y);
      g.drawLine(20, y, 40, y);
    }
    public void paint(java.awt.Graphics gr)
    { double d;
      int c, x = 0;
      // The off-screen image is created lazily on the first paint, so w and h keep the component
      // size from that moment.
      if (img == null)
      { w = getSize().width;
        h = getSize().height;
        img = createImage(w, h);
        g = img.getGraphics();
        g.setColor(java.awt.Color.white);
        g.fillRect(0, 0, w, h);
        /* faire retracer la table */
        if (T != null) T.retrace = true;
      }
      if (retrace)
      { retrace = false;
        hmax = 0;
        g.setColor(java.awt.Color.white);
        g.fillRect(0, 0, w, h);
        med = 0;
        dv = 0;
        // Each value is scaled by mult and counted only if it lies in [min, max[.
        for (int i = 0; i < don.valeurs.length; ++ i)
        { dv = don.valeurs[i];
          dv *= mult;
          if ((dv >= min) && (dv < max))
          { for (c = 0; c < nclasses; ++ c)
              if (dv < ref[c]) break;
            c --;
            ++ histogramme[c];
            if (histogramme[c] > hmax) hmax = histogramme[c];
          }
          // Redraws the whole histogram and blits it for each value so the user sees it fill up.
          // The table's Ok button clears tok to skip this, and tok is set back to true afterwards.
          if (tok)
          { /* affichage progressif de l'histogramme */
            g.setColor(java.awt.Color.white);
            g.fillRect(0, 0, w, h);
            painthisto(g);
            g.drawString("d2 x " + mult + " = " + dv, 50, 10);
            gr.drawImage(img, 0, 0, this);
          }
        }
        tok = true;
      }
      g.setColor(java.awt.Color.black);
      g.drawRect(0, 0, w - 1, h - 1);
      if (don.valeurs[0] != - 1.0)
      { g.setColor(java.awt.Color.white);
        g.fillRect(0, 0, w, h);
        painthisto(g);
        g.drawString(Double.toString(min), 5, h - 2);
        String s = Double.toString(max);
        // Right-aligns the max label by assuming about 8 pixels per character.
        g.drawString(s, w - s.length() * 8, h - 2);
        /* courbe de la loi du chi2 à nch - 1 degrés de liberté,
           renormalisée par son maximum :
           x^((nch - 3) / 2) exp(- x / 2) */
        double xd, y2, y;
        // d is the data width of one pixel. xd converts a pixel column back to the statistic
        // sum((v - e)^2 / e), which equals the stored value times nval * nch, with mult undone.
        // Example: nval 100, nch 6, a column at 0.0005 gives xd = 0.3.
        d = (max - min) / w;
        g.setColor(java.awt.Color.black);
        int w0 = 0;
        double ymax = 0;
        /* densité max. sur la largeur */
        if (nch == 2) /* traitement spécial : densité infinie en 0 */
        { w0 = (int)((ref[0] + ref[1] - min - min) / (d + d));
          for (int i = w0; i < w; ++ i)
          { xd = (min + d * i) * nval * nch / mult;
            y = Math.pow(xd, (nch - 3) / 2.0) * Math.exp(- xd / 2);
            if (y > ymax) ymax = y;
          }
        } else
          for (int i = 0; i < w; ++ i)
          { xd = (min + d * i) * nval * nch / mult;
            y = Math.pow(xd, (nch - 3) / 2.0) * Math.exp(- xd / 2);
            if (y > ymax) ymax = y;
          }
        for (int i = 0; i < w; ++ i)
        { xd = (min + d * i) * nval * nch / mult;
          y = Math.pow(xd, (nch - 3) / 2.0) * Math.exp(- xd / 2);
          // The curve is scaled by its own maximum ymax to the same h - 100 height as the tallest
          // bar, so the two shapes can be compared directly.
          y2 = h - 1 - (h - 100) * y / ymax;
          g.fillRect(i, (int)y2, 1, 1);
        }
        // Sorts the values in place, which gives both the median and the threshold quantiles.
        // Example: with 200 values c = 99 and the median averages the values at 99 and 100; with
        // 201 values it takes the value at 100.
        qsort(0, don.valeurs.length - 1);
        c = don.valeurs.length / 2 - 1;
        if ((don.valeurs.length % 2) == 0) med
          = (don.valeurs[c] + don.valeurs[c + 1]) / 2.0;
        else med = don.valeurs[c + 1];
        g.drawString("médiane = " + med * mult, 50, 10);
        g.setColor(java.awt.Color.yellow);
        // produit en croix pour le milieu
        x = (int)((med * mult - min) * w / (max - min));
        g.drawLine(x, 0, x, h);
        // With 200 values and seuil 10, i0 = 19 and i1 = 180; i1 is computed from the unclamped
        // i0, so a very small seuil gives i0 = -1, then i0 = 0 and i1 = length - 1.
        int i0 = (int)(don.valeurs.length * seuil / 100) - 1;
        int i1 = don.valeurs.length - i0 - 1;
        if (i0 < 0) i0 = 0;
        if (i1 >= don.valeurs.length) i1 = don.valeurs.length - 1;
        double s0 = don.valeurs[i0] * mult;
        double s1 = don.valeurs[i1] * mult;
        // Only the upper threshold s1 gets a red line; s0 appears only in the text.
        g.setColor(java.awt.Color.red);
        x = (int)((s1 - min) * w / (max - min));
        g.drawLine(x, 0, x, h);
        g.setColor(java.awt.Color.black);
        g.drawString("seuils : " + s0 + "; " + s1, 50, 20);
        g.drawString(Double.toString(min), 5, h - 2);
        s = Double.toString(max);
        g.drawString(s, w - s.length() * 8, h - 2);
      }
      gr.drawImage(img, 0, 0, this);
    }
    /**
     * Sorts don.valeurs between i0 and i1, both inclusive. It partitions around the middle
     * element, swapping pairs that sit on the wrong side, then recurses on the two parts that
     * remain.
     */
    private void qsort(int i0, int i1)
    { int i, j;
      double x, y;
      i = i0;
      j = i1;
      if (i1 > i0)
      { x = don.valeurs[(i0 + i1) / 2];
        while (i <= j)
        { while ((i < i1) && (don.valeurs[i] < x)) ++ i;
          while ((j > i0) && (don.valeurs[j] > x)) -- j;
          if (i <= j)
          { /* échanger ti et tj */
            y = don.valeurs[i];
            don.valeurs[i] = don.valeurs[j];
            don.valeurs[j] = y;
            ++ i;
            -- j;
          }
        }
        if (i0 < j) qsort(i0, j);
        if (i < i1) qsort(i, i1);
      }
    }
  }
  /* panel pour simuler */
  protected class controles
    extends java.awt.Panel implements java.awt.event.ActionListener
  { static final long serialVersionUID = 180131L;
    dessin D;
    table T;
    java.awt.Font f;
    java.awt.Button nv;
    java.awt.TextField tnch, tnval;
    java.awt.TextField tnvaleurs;
    java.awt.GridBagLayout gbl;
    java.awt.GridBagConstraints gbc;
    /**
     * Makes a grey label and registers it with this panel's grid layout using the shared gbc.
     */
    private java.awt.Label ajoutlbl(String s)
    { java.awt.Label l0;
      l0 = new java.awt.Label(s);
      l0.setBackground(java.awt.Color.lightGray);
      l0.setFont(f);
      gbl.setConstraints(l0, gbc);
      return l0;
    }
    private java.awt.TextField ajouttf(int i)
    { java.awt.TextField tf;
      tf = new java.awt.TextField(Integer.toString(i));
      tf.setFont(f);
      gbl.setConstraints(tf, gbc);
      return tf;      
    }
    public controles(dessin d)
    { D = d;
      setBackground(java.awt.Color.lightGray);
      gbl = new java.awt.GridBagLayout();
      gbc = new java.awt.GridBagConstraints();
      setLayout(gbl);
      gbc.fill = java.awt.GridBagConstraints.BOTH;
      gbc.weightx = 1.0;
      f = new java.awt.Font("Arial", java.awt.Font.PLAIN, 10);
      add(tnval = ajouttf(d.nval));
      add(ajoutlbl(" nombres au hasard dans {1, ..., "));
      add(tnch = ajouttf(d.nch));
      add(ajoutlbl(" }; expérience répétée : "));
      add(tnvaleurs = ajouttf(d.nvaleurs));
      add(ajoutlbl(" fois "));
      add(nv = new java.awt.Button("simule"));
      nv.setFont(f);
      nv.addActionListener(this);
      gbc.gridwidth = java.awt.GridBagConstraints.REMAINDER;
      gbl.setConstraints(nv, gbc);
    }
    /**
     * Keeps the old value when the text does not parse or is not positive, and writes the accepted
     * value back into the field.
     */
    private int getvali(java.awt.TextField tf, int oldi)
    { int i = oldi;
      try
      { i = Integer.parseInt(tf.getText());
      } catch (NumberFormatException nfe)
      {
      }
      if (i <= 0) i = oldi;
      tf.setText(Integer.toString(i));
      return i;
    }
    /**
     * Does the same as getvali, for doubles.
     */
    private double getvald(java.awt.TextField tf, double oldd)
    { double d = oldd;
      try
      { d = new Double(tf.getText()).doubleValue();
      } catch (NumberFormatException nfe)
      {
      }
      if (d <= 0.0) d = oldd;
      tf.setText(Double.toString(d));
      return d;
    }
    /**
     * Copies the table's fields into dessin. The threshold must lie strictly between 0 and 100,
     * otherwise the field shows the previous value again. Any text in tfa that parses is kept in
     * arrond, but darrond is only updated when arrond is not negative. init() then rebuilds the
     * classes, because nclasses or max may have changed.
     */
    public void ap()
    { D.nclasses = getvali(T.tnclasses, D.nclasses);
      D.max = getvald(T.tmax, D.max);
      D.mult = getvald(T.tmult, D.mult);
      double d = getvald(T.tseuil, D.seuil);
      if ((d > 0.0) && (d < 100.0)) D.seuil = d;
      else T.tseuil.setText(Double.toString(D.seuil));
      try
      { T.arrond = Integer.parseInt(T.tfa.getText());
      } catch (NumberFormatException nfe)
      {
      }
      if (T.arrond >= 0) T.darrond = Math.pow(10.0, T.arrond);
      D.init();
    }
    /**
     * The "simule" button reads the sizes, generates a new donnees, applies the table settings and
     * then asks both views to redraw.
     */
    public void actionPerformed(java.awt.event.ActionEvent e)
    { if (e.getSource() == nv)
      { D.nvaleurs = getvali(tnvaleurs, D.nvaleurs);
        D.nval = getvali(tnval, D.nval);
        int i = getvali(tnch, D.nch);
        // nch must stay above 1, as in histokhi2.init().
        if (i > 1) D.nch = i;
        else tnch.setText(Integer.toString(D.nch));
        D.don = new donnees(D.nvaleurs, D.nval, D.nch);
        ap();
      }
      T.retrace = true;
      D.retrace = true;
      D.repaint();
      T.repaint();
    }
  }
  /* affichage table */
  protected class table
    extends java.awt.Panel
    implements java.awt.event.ActionListener
  { static final long serialVersionUID = 180131L;
    java.awt.TextArea ta;
    dessin D;
    controles C;
    boolean retrace;
    int arrond;
    double darrond;
    java.awt.TextField tfa, tnclasses, tnch, tmax, tmult, tseuil;
    java.awt.Button ok;
    java.awt.Font f;
    java.awt.GridBagLayout gbl;
    java.awt.GridBagConstraints gbc;
    private java.awt.Label ajoutlbl(String s)
    { java.awt.Label l0;
      l0 = new java.awt.Label(s);
      l0.setBackground(java.awt.Color.lightGray);
      l0.setFont(f);
      gbl.setConstraints(l0, gbc);
      return l0;
    }
    private java.awt.TextField ajoutd(double d)
    { java.awt.TextField tf;
      tf = new java.awt.TextField(Double.toString(d));
      tf.setFont(f);
      gbl.setConstraints(tf, gbc);
      return tf;      
    }
    /**
     * arrond and darrond start matching the "3" placed in tfa.
     */
    public table(dessin d, controles c)
    { super();
      arrond = 3;
      darrond = 1000.0;
      D = d;
      C = c;
      f = new java.awt.Font("Arial", java.awt.Font.PLAIN, 10);
      gbl = new java.awt.GridBagLayout();
      gbc = new java.awt.GridBagConstraints();
      setLayout(gbl);
      setBackground(java.awt.Color.lightGray);
      gbc.fill = java.awt.GridBagConstraints.BOTH;
      gbc.weightx = 1.0;
      add(tnclasses = c.ajouttf(d.nclasses));
      // ajouttf from controles registered the field with that panel's layout, so it is registered
      // again with this panel's layout.
      gbl.setConstraints(tnclasses, gbc);
      add(ajoutlbl(" classes; max "));
      add(tmax = ajoutd(D.max));
      add(ajoutlbl("; "));
      add(tfa = new java.awt.TextField("3"));
      tfa.setFont(f);
      gbl.setConstraints(tfa, gbc);
      add(ajoutlbl(" décimales; d2 multiplié par "));
      add(tmult = ajoutd(D.mult));
      add(ajoutlbl(" seuil "));
      add(tseuil = ajoutd(D.seuil));
      add(ajoutlbl(" % "));
      add(ok = new java.awt.Button("Ok"));
      ok.setFont(f);
      ok.addActionListener(this);
      gbc.gridwidth = java.awt.GridBagConstraints.REMAINDER;
      gbl.setConstraints(ok, gbc);
      add(ta = new java.awt.TextArea("", 3, 50, java.awt.TextArea.SCROLLBARS_HORIZONTAL_ONLY));
      gbc.gridwidth = java.awt.GridBagConstraints.REMAINDER;
      gbc.gridheight = java.awt.GridBagConstraints.REMAINDER;
      gbl.setConstraints(ta, gbc);
      retrace = false;
    }
    /**
     * Rounds to arrond decimals when arrond is positive; otherwise the value is shown in full.
     * Example: with arrond 3, 0.0123456 becomes floor(12.3456 + 0.5) / 1000 = 0.012.
     */
    private String sarrondi(double d)
    { if (arrond > 0) d = Math.floor(d * darrond + 0.5) / darrond;
      return Double.toString(d);
    }
    public void paint(java.awt.Graphics g)
    { int i;
      if (retrace)
      { retrace = false;
        String s = "";
        // The first row gives the intervals [lower; upper[. The upper bound is computed rather
        // than read from ref, so the last class ends exactly at max.
        for (i = 0; i < D.nclasses; ++ i)
          s += "[" + sarrondi(D.ref[i]) + ";"
            + sarrondi(D.min + (D.max - D.min)
                       * (i + 1) / D.nclasses) + "[\t";
        s += "\n";
        for (i = 0; i < D.nclasses; ++ i)
          s += Integer.toString(D.histogramme[i]) + "\t";
        ta.setText(s);
      }    
    }
    /**
     * Applies the settings to the existing data without regenerating them, and turns off
     * progressive drawing for this redraw.
     */
    public void actionPerformed(java.awt.event.ActionEvent e)
    { if (e.getSource() == ok)
      { C.ap();
        D.tok = false; // pas d'affichage progressif
        histokhi2.this.T.retrace = true;
        D.retrace = true;
        D.repaint();
        repaint();
      }
    }
  }
  protected class donnees
  { static final long serialVersionUID = 180131L;
    double[] valeurs;
    /**
     * Each of the nvaleurs experiments counts nval draws per category and stores sum((v_p -
     * nval/nch)^2) / nval^2.
     */
    public donnees(int nvaleurs, int nval, int nch)
    { int p;
      double n;
      int v[];
      double d, e;
      java.util.Random r;
      r = new java.util.Random();
      /* Liste de valeurs réelles entre 0 et 1;
         obtenues par expérience aléatoire élémentaire :
         n nombres entiers compris entre 0 et m;
         comptages du nombre de chaque modalité;
         différence avec le nombre attendu; ^2; ramené. */
      valeurs = new double[nvaleurs];
      v = new int[nch];
      for (int i = 0; i < nvaleurs; ++ i)
      { for (int j = 0; j < nch; ++ j) v[j] = 0;
        for (int j = 0; j < nval; ++ j)
        { e = r.nextDouble() * nch;
          for (p = 0; p < nch; ++ p)
            if (e <= p) break;
          -- p;
          ++ v[p];
        }
        d = 0;
        e = (double)nval / nch;
        for (p = 0; p < nch; ++ p)
        { n = v[p] - e;
          d += n * n;
        }
        valeurs[i] = d / (nval * nval);
      }
    }
  }
  /**
   * Runs the applet in a 600 by 400 frame, calling init and start directly.
   */
  public static void main(String[] args)
  { histokhi2 d;
    java.awt.Frame f;
    final int w = 600, h = 400;
    d = new histokhi2();
    d.init();
    d.start();
    f = new java.awt.Frame("histokhi2");
    f.addWindowListener(new fermer());
    f.add(d);
    f.setSize(w, h);
    f.setVisible(true);
  }
  /* fermer = terminer l'exécution de l'application. */
  protected static final class fermer
    extends java.awt.event.WindowAdapter
  { /* windowClosing() est une méthode de l'auditeur standard Window;
       on la surcharge ici. */
    public void windowClosing(java.awt.event.WindowEvent e) 
    { System.exit(0);
    }
  }
}
