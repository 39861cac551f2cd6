/* Stand-in for an applet viewer (no applet host runs on these machines): it creates the applet
   named first, answers its getParameter from the name=value pairs that follow, prints
   getAppletInfo(), calls init() and start(), shows it in a 600 x 400 Frame, and on closing calls
   stop() and destroy(). There is no page: no document base, code base or applet context.
   java -cp target/histokhi2.jar stubs/appletviewer.java histokhi2 nch=4 min=0.01 max=0.04 */
@SuppressWarnings("removal")
public class appletviewer
{ public static void main(String[] args) throws Exception
  { final java.util.Map<String, String> p = new java.util.HashMap<String, String>();
    for (int i = 1; i < args.length; ++ i)
    { int j = args[i].indexOf('=');
      if (j > 0) p.put(args[i].substring(0, j), args[i].substring(j + 1));
    }
    final java.applet.Applet a
      = (java.applet.Applet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
    a.setStub(new java.applet.AppletStub()
    { public boolean isActive() { return true; }
      public java.net.URL getDocumentBase() { return null; }
      public java.net.URL getCodeBase() { return null; }
      public String getParameter(String n) { return p.get(n); }
      public java.applet.AppletContext getAppletContext() { return null; }
      public void appletResize(int w, int h) {}
    });
    System.out.println(a.getAppletInfo());
    a.init();
    a.start();
    java.awt.Frame f = new java.awt.Frame(args[0]);
    f.addWindowListener(new java.awt.event.WindowAdapter()
    { public void windowClosing(java.awt.event.WindowEvent e)
      { a.stop();
        a.destroy();
        System.exit(0);
      }
    });
    f.add(a);
    f.setSize(600, 400);
    f.setVisible(true);
  }
}
