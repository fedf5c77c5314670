// 代役 (stand-in): アプレットビューア。Java 17 にはアプレットを動かすホストがないので、その代わりの
// 最小限の窓。Race を 512x384 で持ち、AppletStub と AppletContext を渡して init、start を呼び、
// 窓を閉じると stop を呼ぶ。
// 使い方: java -cp target/classes AppletViewer <document base URL> [wait=50] [score=59999] [lang=0]
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public class AppletViewer extends Frame implements AppletStub, AppletContext {
	public Race applet = new Race();
	public Label status = new Label();
	private URL base;
	private Properties param = new Properties();

	public static void main(String[] args) throws Exception {
		new AppletViewer(args);
	}

	public AppletViewer(String[] args) throws Exception {
		super("FASTEST LAP");
		base = new URL(args[0]);
		for (int i = 1; i < args.length; i++) {
			String kv[] = args[i].split("=", 2);
			param.setProperty(kv[0], kv[1]);
		}
		applet.setStub(this);
		applet.setPreferredSize(new Dimension(512, 384));
		add(applet, BorderLayout.CENTER);
		add(status, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				applet.stop();
				dispose();
			}
		});
		pack();
		setVisible(true);
		applet.init();
		applet.start();
	}

	// AppletStub
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return base; }
	public URL getCodeBase() { return base; }
	public String getParameter(String name) { return param.getProperty(name); }
	public AppletContext getAppletContext() { return this; }
	/**
	 * Ignores the requested size, whereas a real applet host resizes the applet's panel to the
	 * given width and height.
	 */
	public void appletResize(int width, int height) {}

	// AppletContext
	public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
	public Image getImage(URL url) { return getToolkit().getImage(url); }
	/**
	 * Always null here, and getApplets gives an empty list, so the applet cannot find itself or
	 * others, unlike an applet host page.
	 */
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return new Vector<Applet>().elements(); }
	public void showDocument(URL url) {}
	public void showDocument(URL url, String target) {}
	public void showStatus(String str) { status.setText(str); }
	/**
	 * Discards the stream, so getStream always returns null and getStreamKeys returns null rather
	 * than an iterator.
	 */
	public void setStream(String key, InputStream stream) {}
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return null; }
}
