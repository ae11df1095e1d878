/*
 * Shows a modal, non-resizable dialog holding a bold message and an OK button; because the
 * constructor makes the modal dialog visible, it returns only after OK disposes it.
 */
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Modal message dialog. Building it shows it; OK closes it.
 */
public class Error extends Dialog
{

private static final long serialVersionUID = -1482203659213840876L;

private Label message = new Label();
private Button MESSAGEOK = new Button("OK");

	public Error(Frame owner, String title, String text)
	{
		super(owner,title,true);
		message.setFont(new Font("SansSerif",Font.BOLD,12));
		message.setText(text);
		setLayout(new FlowLayout());
		add(message);
		add(MESSAGEOK);
		MESSAGEOK.addMouseListener(new MouseAdapter(){
			public void mouseReleased(MouseEvent e) { dispose(); }
		});
		pack();
		// Placed at a fixed screen point, not relative to the owner.
		setLocation(300,250);
		setResizable(false);
		setVisible(true);
	}
}
