import java.applet.Applet;
import java.awt.Component;

/**
 * Base class of the applet pages. The page lays out its components itself, each at an absolute
 * x, y, width and height.
 */
public class BApplet extends Applet
{

private static final long serialVersionUID = 4126374690124531507L;

	public void init()
	{
		// A null layout keeps the bounds set in addObject; the Applet default, FlowLayout, would
		// move and resize components.
		setLayout(null);
	}

	/**
	 * Places c at x, y with the given size and adds it to the page.
	 */
	public void addObject(Component c, int x, int y, int width, int height)
	{
		c.setBounds(x,y,width,height);
		add(c);
	}

	/**
	 * Pages that implement Runnable inherit this; the applet itself is never started as a thread.
	 */
	public void run()
	{
	}
}
