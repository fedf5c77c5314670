/*
 * Draws a text label centred on x with its baseline at y and turns per-frame mouse input into
 * single clicks; update sets the hover and press flags that paint uses to pick the colour, gray
 * while inactive.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

// ボタン
public class Botan {
	// 中心の x と、ベースラインの y
	private int x, y;
	private String label;
	private Font font;
	private FontMetrics fm;
	private Color colNormal, colOn, colPush;

	private boolean flgActive = true;
	// マウスが上にある、押されている
	private boolean flgOn, flgPush;

	public Botan(int x0, int y0, String str, Font f, FontMetrics m, Color normal, Color on, Color push) {
		x = x0;
		y = y0;
		label = str;
		font = f;
		fm = m;
		colNormal = normal;
		colOn = on;
		colPush = push;
	}

	public void init() {
		flgOn = false;
		flgPush = false;
	}

	public void paint(Graphics g) {
		g.setFont(font);
		if (!flgActive) {
			g.setColor(Race.col_gray);
		} else if (flgOn && flgPush) {
			g.setColor(colPush);
		} else if (flgOn) {
			g.setColor(colOn);
		} else {
			g.setColor(colNormal);
		}
		g.drawString(label, x - fm.stringWidth(label) / 2, y);
	}

	// 押された時だけ true (押し続けても１回)
	public boolean update(int mouseX, int mouseY, boolean pressed) {
		if (!flgActive) return false;
		int w = fm.stringWidth(label) / 2;
		flgOn = mouseX >= x - w && mouseX <= x + w
			&& mouseY >= y - fm.getAscent() && mouseY <= y + fm.getDescent();
		// A click fires only on the frame the press starts while over the label; flgPush follows
		// the press wherever it happens, so a press begun elsewhere and then moved onto the label
		// does not click.
		boolean click = flgOn && pressed && !flgPush;
		flgPush = pressed;
		return click;
	}

	public void active() {
		flgActive = true;
	}

	public void deactive() {
		flgActive = false;
		flgOn = false;
	}
}
