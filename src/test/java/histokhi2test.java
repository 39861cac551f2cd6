/*
 * Tests a histokhi2 applet by opening it with ouvre, changing its text fields, firing
 * actionPerformed, then reading its fields, text area and image. ouvre must run first: every other
 * helper works on the instance it returns. simule and the Ok blocks redraw through peint before
 * anything is asserted. attendu recomputes the expected class counts from a.D.don.valeurs, so it
 * only gives a match once the data has been simulated.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/* histokhi2 joint comme init() le fait, dans un Frame de 600 x 400 (sous Xvfb);
   tout passe par le fil des événements et les dessins sont faits sans attendre repaint(). */
public class histokhi2test
{ static histokhi2 ouvre(java.applet.AppletStub s) throws Exception
  { histokhi2[] a = new histokhi2[1];
    // invokeAndWait blocks until the lambda ends, so a[0] is already set when ouvre returns. The
    // one-element array lets the lambda assign it.
    edt(() ->
    { a[0] = new histokhi2();
      // The stub is set before init() runs, which is the order the parametres test relies on.
      if (s != null) a[0].setStub(s);
      a[0].init();
      a[0].start();
      java.awt.Frame f = new java.awt.Frame("histokhi2");
      f.add(a[0]);
      f.setSize(600, 400);
      f.setVisible(true);
    });
    return a[0];
  }
  static void edt(Runnable r) throws Exception
  { java.awt.EventQueue.invokeAndWait(r);
  }
  static void peint(histokhi2 a)
  { a.D.paint(a.D.getGraphics());
    a.T.paint(a.T.getGraphics());
  }
  static void simule(histokhi2 a, String nval, String nch, String nvaleurs)
  { a.C.tnval.setText(nval);
    a.C.tnch.setText(nch);
    a.C.tnvaleurs.setText(nvaleurs);
    // The event comes from a.C.nv with the command "simule". peint runs right after, before any
    // assertion reads a.T.ta.
    a.C.actionPerformed(new java.awt.event.ActionEvent(a.C.nv, 0, "simule"));
    peint(a);
  }
  /* comptages attendus : ref[c] est le minimum de la classe c */
  static int[] attendu(histokhi2 a)
  { int[] n = new int[a.D.nclasses];
    for (double v : a.D.don.valeurs)
    { double x = v * a.D.mult;
      if ((x >= a.D.min) && (x < a.D.max))
      { int c = 0;
        while ((c + 1 < a.D.nclasses) && (a.D.ref[c + 1] <= x)) ++ c;
        ++ n[c];
      }
    }
    return n;
  }
  static String ligne(int[] n)
  { String s = "";
    // Every count is followed by a tab, the last one included. This makes the result equal a line
    // of a.T.ta as split("\n") returns it.
    for (int i : n) s += i + "\t";
    return s;
  }
  static int compte(java.awt.Image img, java.awt.Color col, int x0, int x1, int y0, int y1)
  { java.awt.image.BufferedImage b = (java.awt.image.BufferedImage) img;
    int n = 0;
    for (int x = x0; x < x1; ++ x)
      for (int y = y0; y < y1; ++ y)
        if (b.getRGB(x, y) == col.getRGB()) ++ n;
    return n;
  }

  @Test
  void start() throws Exception
  { histokhi2 a = ouvre(null);
    edt(() -> peint(a));
    assertEquals(0.0, a.D.min);
    assertEquals(0.05, a.D.max);
    assertEquals(20, a.D.nclasses);
    assertEquals(200, a.D.nvaleurs);
    assertEquals(100, a.D.nval);
    assertEquals(6, a.D.nch);
    assertEquals(10.0, a.D.seuil);
    assertEquals("100", a.C.tnval.getText());
    assertEquals("6", a.C.tnch.getText());
    assertEquals("200", a.C.tnvaleurs.getText());
    assertEquals("20", a.T.tnclasses.getText());
    assertEquals("0.05", a.T.tmax.getText());
    assertEquals("10.0", a.T.tseuil.getText());
    String[] l = a.T.ta.getText().split("\n");
    assertTrue(l[0].startsWith("[0.0;0.003[\t"), l[0]);
    assertEquals(20, l[0].split("\t").length);
    assertEquals(ligne(new int[20]), l[1]);
  }

  @Test
  void simule() throws Exception
  { histokhi2 a = ouvre(null);
    edt(() -> simule(a, "50", "4", "300"));
    assertEquals(50, a.D.nval);
    assertEquals(4, a.D.nch);
    assertEquals(300, a.D.nvaleurs);
    assertEquals(300, a.D.don.valeurs.length);
    int[] n = attendu(a);
    // copyOf compares only the first 20 entries, padding with zeros if histogramme is shorter.
    assertArrayEquals(n, java.util.Arrays.copyOf(a.D.histogramme, 20));
    assertEquals(ligne(n), a.T.ta.getText().split("\n")[1]);
    double[] v = a.D.don.valeurs.clone();
    java.util.Arrays.sort(v);
    // With 300 values, the median is the mean of the 150th and 151st sorted values, which are
    // indices 149 and 150.
    assertEquals((v[149] + v[150]) / 2.0, a.D.med);
    /* texte, 0 et une seule modalité : les valeurs précédentes restent */
    edt(() -> simule(a, "abc", "1", "0"));
    assertEquals(50, a.D.nval);
    assertEquals(4, a.D.nch);
    assertEquals(300, a.D.nvaleurs);
    assertEquals("50", a.C.tnval.getText());
    assertEquals("4", a.C.tnch.getText());
    assertEquals("300", a.C.tnvaleurs.getText());
  }

  @Test
  void ok() throws Exception
  { histokhi2 a = ouvre(null);
    edt(() -> simule(a, "100", "6", "200"));
    // The data object is kept so that assertSame can show that Ok leaves the values untouched.
    histokhi2.donnees don = a.D.don;
    edt(() ->
    { a.T.tnclasses.setText("6");
      a.T.tmax.setText("0.07");
      a.T.tfa.setText("2");
      a.T.tmult.setText("2.0");
      a.T.tseuil.setText("5");
      a.T.actionPerformed(new java.awt.event.ActionEvent(a.T.ok, 0, "Ok"));
      peint(a);
    });
    assertSame(don, a.D.don);
    assertEquals(6, a.D.nclasses);
    assertEquals(0.07, a.D.max);
    assertEquals(2.0, a.D.mult);
    assertEquals(5.0, a.D.seuil);
    int[] n = attendu(a);
    assertArrayEquals(n, java.util.Arrays.copyOf(a.D.histogramme, 6));
    String[] l = a.T.ta.getText().split("\n");
    assertTrue(l[0].startsWith("[0.0;0.01[\t[0.01;0.02[\t"), l[0]);
    assertEquals(ligne(n), l[1]);
    /* seuil de 100, max nul et texte pour les classes : les anciennes valeurs reviennent */
    edt(() ->
    { a.T.tnclasses.setText("abc");
      a.T.tmax.setText("0");
      a.T.tseuil.setText("100");
      a.T.actionPerformed(new java.awt.event.ActionEvent(a.T.ok, 0, "Ok"));
    });
    assertEquals(6, a.D.nclasses);
    assertEquals(0.07, a.D.max);
    assertEquals(5.0, a.D.seuil);
    assertEquals("6", a.T.tnclasses.getText());
    assertEquals("0.07", a.T.tmax.getText());
    assertEquals("5.0", a.T.tseuil.getText());
  }

  @Test
  void donnees() throws Exception
  { histokhi2 a = new histokhi2();
    // An uninitialised applet is enough to build the inner class donnees. With 1 as its second
    // argument every value is 0.5; with 2, each value is 0.0 or 0.5.
    for (double v : a.new donnees(100, 1, 2).valeurs) assertEquals(0.5, v);
    for (double v : a.new donnees(100, 2, 2).valeurs) assertTrue((v == 0.0) || (v == 0.5), "" + v);
  }

  @Test
  void parametres() throws Exception
  { java.util.Map<String, String> p = java.util.Map.of("min", "0.01", "max", "0.04",
      "nclasses", "12", "nvaleurs", "0", "nch", "1", "nval", "x");
    histokhi2 a = ouvre(new java.applet.AppletStub()
    { public boolean isActive() { return true; }
      public java.net.URL getDocumentBase() { return null; }
      public java.net.URL getCodeBase() { return null; }
      public String getParameter(String n) { return p.get(n); }
      public java.applet.AppletContext getAppletContext() { return null; }
      public void appletResize(int w, int h) {}
    });
    assertEquals(0.01, a.D.min);
    assertEquals(0.04, a.D.max);
    assertEquals(12, a.D.nclasses);
    assertEquals(1, a.D.nvaleurs);
    assertEquals(100, a.D.nval);
    assertEquals(2, a.D.nch);
    assertEquals("100", a.C.tnval.getText());
    assertEquals("2", a.C.tnch.getText());
    assertEquals("1", a.C.tnvaleurs.getText());
    assertEquals("12", a.T.tnclasses.getText());
    assertEquals("0.04", a.T.tmax.getText());
  }

  @Test
  void seuiletcourbe() throws Exception
  { histokhi2 a = ouvre(null);
    double[] v = new double[200];
    // The values run from 0 to 0.0199 in steps of 0.0001, so v[180] is 0.018.
    for (int i = 0; i < 200; ++ i) v[i] = i / 10000.0;
    edt(() ->
    { a.D.don.valeurs = v;
      a.D.retrace = true;
      a.D.paint(a.D.getGraphics());
    });
    /* seuil 10 : le seuil haut est valeurs[180], au x de paint */
    int x = (int)((v[180] * a.D.mult - a.D.min) * a.D.w / (a.D.max - a.D.min));
    // Red on more than half the column's height means a vertical line crosses it.
    assertTrue(compte(a.D.img, java.awt.Color.red, x, x + 1, 0, a.D.h) > a.D.h / 2);
    /* nch = 2 et min > 0 : la courbe ne dépasse pas la plus haute barre */
    edt(() ->
    { a.D.min = 0.01;
      a.D.nch = 2;
      a.T.actionPerformed(new java.awt.event.ActionEvent(a.T.ok, 0, "Ok"));
      a.D.paint(a.D.getGraphics());
    });
    // h - (h - 100) - 1 is always 99, so rows 30 to 98 are scanned.
    int haut = a.D.h - (a.D.h - 100) - 1;
    // The scan runs from the second class's left edge up to w - 2, and no exact black pixel may
    // appear there.
    assertEquals(0, compte(a.D.img, java.awt.Color.black, a.D.w / a.D.nclasses, a.D.w - 1, 30, haut));
  }
}
