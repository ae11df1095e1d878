/*
 * Presents a two-part form in which the user builds an ordered list of login-ID sources and an
 * ordered list of password sources by moving entries between paired AWT lists. START turns each
 * list into a short letter code and sends both to a server script. init sets fonts, fills the
 * option lists and reads the applet parameters, then registers this object as the mouse listener
 * and places the components. START runs a Worker on its own thread, which reads the server's reply
 * while a nested update thread polls a status URL for progress text. The Worker ends by showing a
 * modal result dialog and re-enabling the controls, and CANCEL sends the browser to a setup page
 * instead.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.List;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class ECLogCreate extends BApplet implements MouseListener,KeyListener, Runnable
{

private static final long serialVersionUID = 2014776033476733629L;

private final int LX = 40;
private final int LY = 100;
private final int TX = 200;
private final int TY = 270;
private final int TW = 100;
private final int TH = 20;

private final int sp  = 25;
private final int parts = 50;

private final Font Header = new Font("SansSerif",Font.BOLD,16);
private final Font Labeler= new Font("SansSerif",Font.BOLD,12);
private final Font bfont  = new Font("Arial",Font.BOLD,10);

private Label label0 = new Label("Login Creation Utility");
private Label label1 = new Label("Options");
private Label label2 = new Label("Selected");
private Label label3 = new Label("Login ID");

private Label label4 = new Label("Options");
private Label label5 = new Label("Selected");
private Label label6 = new Label("Password");
/**
 * Worker checks this label's text against the empty string to decide whether to send workTable as
 * the tname request parameter.
 */
public  Label label7 = new Label();
/**
 * Text of the result dialog: either the failing server line or a success message.
 */
public  Label errormsg =new Label();
/**
 * Sent, URL-encoded as UTF-8, as the tname parameter of the processing request when label7 has
 * text.
 */
public  String workTable=new String();

private Button LEFT = new Button(" << ");
private Button RIGHT= new Button(" >> ");
private Button UP   = new Button(" UP ");
private Button DOWN = new Button("DOWN");
private Button LEFT2= new Button(" << ");
private Button RIGHT2= new Button(" >> ");
private Button UP2   = new Button(" UP ");
private Button DOWN2 = new Button("DOWN");
private Button START = new Button("START");
private Button CANCEL = new Button("CANCEL");
private Button  WFile = new Button("SELECT WORKFILE");
private Frame frm=new Frame("Error!!");
/**
 * One result dialog owned by frm is reused for every run, and MESSAGEOK hides it again.
 */
private Dialog output = new Dialog(frm);
private Button MESSAGEOK = new Button("OK");
/**
 * Each list shows four rows and allows multiple selection. listA holds the unused login-ID options
 * and listB the chosen ones, whose order sets the letter order of usercode. listC and listD play
 * the same roles for the password options and passcode.
 */
private List listA = new List(4,true);
private List listB = new List(4,true);
private List listC = new List(4,true);
private List listD = new List(4,true);


private TextField securities = new TextField();
private TextField shares     = new TextField();

private TextArea outputWindow = new TextArea();

/**
 * Applet parameters: user goes into both the CANCEL and processing URLs, and a win of "1" makes
 * CANCEL replace the current page rather than target the "main" frame.
 */
public  String user, win;

/**
 * Letter codes built by getUserCode and getPassCode just before a Worker is created with them.
 */
private String usercode,passcode;

/**
 * Every server script URL is this string followed by a relative path.
 */
private String stringCodeBase;

private final String userParam = new String("user");
private final String winParam  = new String("win");
/**
 * The state of each checkbox becomes the first letter of its code, y when checked and n when not.
 */
private Checkbox hrchy = new Checkbox("Use hierarchy");
private Checkbox hrchy2= new Checkbox("Use hierarchy");
/**
 * These texts are matched with equals when encoding, so renaming an entry here changes which
 * letter, if any, it produces.
 */
private final String[] options = {"Preferred Name","Millennium ID","Randomly Generated"};
private final String[] options2 = {"Telephone Number","Social Security #","Birth Date","Randomly Generated"};


	/**
	 * Properties run first, so the lists are filled and the parameters are read before listeners
	 * are attached and components are placed.
	 */
	public void init()
	      {
	         super.init();

	         setProperties();

	         addListeners();

	         addMembers();
	      }


	/**
	 * Builds usercode from y or n for hrchy, then one letter per listB entry in list order (p, m
	 * or r), then a closing w. For example, a checked box with listB holding Randomly Generated
	 * then Preferred Name gives "yrpw". An entry that matches no option adds nothing.
	 */
	private boolean getUserCode()
	   {
	      StringBuffer request = new StringBuffer();
	      try
	      {
	         if ( hrchy.getState() )
	         {
	            request.append('y');
	         }
	         else
	         {
	            request.append('n');
	         }
	         // An empty listB leaves usercode unchanged and returns false, so START stops before
	         // any request is sent.
	         if ( listB.getItemCount() <= 0 )
	         {
	        	return false;
	         }
	         String[] items = listB.getItems();
	         for ( int i = 0 ; i < items.length; i ++ )
	         {
	            if ( items[i] != "" )
	            {
	               if ( items[i].equals(options[0]) )
	               {
	                  request.append('p');
	               }
	               else if ( items[i].equals(options[1]) )
	               {
	                  request.append('m');
	               }
	               else if ( items[i].equals(options[2]) )
	               {
	                  request.append('r');
	               }
	            }
	         }

	         request.append('w');
	         usercode = request.toString();
	         return true;
	      }
	      catch (StringIndexOutOfBoundsException see)
	      {
	    	 passcode = "";
	         // On this exception the message goes to outputWindow and the caller aborts START.
	         outputWindow.append(see.getMessage());
	         return false;
	      }
	   }
	
	   /**
	    * Switches every control on the form except MESSAGEOK. START turns them off before a Worker
	    * runs, and the Worker turns them back on when it finishes or fails.
	    */
	   private void setObjects(boolean value)
	   {
	      LEFT.setEnabled(value);
	      RIGHT.setEnabled(value);
	      UP.setEnabled(value);
	      DOWN.setEnabled(value);
	      LEFT2.setEnabled(value);
	      RIGHT2.setEnabled(value);
	      UP2.setEnabled(value);
	      DOWN2.setEnabled(value);
	      START.setEnabled(value);
	      CANCEL.setEnabled(value);
	      listA.setEnabled(value);
	      listB.setEnabled(value);
	      listC.setEnabled(value);
	      listD.setEnabled(value);
	      hrchy.setEnabled(value);
	      hrchy2.setEnabled(value);
	      WFile.setEnabled(value);

	
	   }

	/**
	 * Same scheme as getUserCode, applied to hrchy2 and listD, with letters t, s, b and r. For
	 * example, an unchecked box with listD holding Birth Date then Telephone Number gives "nbtw".
	 */
	private boolean getPassCode()
	   {
	      StringBuffer request = new StringBuffer();
	      try
	      {
	         if ( hrchy2.getState() )
	         {
	            request.append('y');
	         }
	         else
	         {
	            request.append('n');
	         }
	         // An empty listD returns false without touching passcode.
	         if ( listD.getItemCount() <= 0 )
	         {
		           return false;
	         }
	         String[] items = listD.getItems();
	         for ( int i = 0 ; i < items.length; i ++ )
	         {
	            if ( items[i] != "" )
	            {
	               if ( items[i].equals(options2[0]) )
	               {
	                  request.append('t');
	               }
	               else if ( items[i].equals(options2[1]) )
	               {
	                  request.append('s');
	               }
	               else if ( items[i].equals(options2[2]) )
	               {
	                  request.append('b');
	               }
	               else if ( items[i].equals(options2[3]) )
	               {
	                  request.append('r');
	               }
	            }
	         }

	         request.append('w');
	         passcode = request.toString();
	         return true;
	      }
	      catch (StringIndexOutOfBoundsException see)
	      {
	    	  passcode = "";
	          outputWindow.append(see.getMessage());
	         return false;
	      }
	   }

	   private void addMembers()
	   {
	
	      // The label3 to DOWN group holds the login-ID controls and the label4 to hrchy2 group
	      // the password controls. START, CANCEL and WFile share one row, and label7 sits below
	      // it.
	      addObject(label0,100,5,215,25);
	      addObject(label1,10,60,60,20);
	      addObject(label2,210,60,80,20);
	      addObject(label3,10,40,100,18);
	      addObject(listA,10,80,140,70);
	      addObject(listB,210,80,140,70);
	      addObject(hrchy,10,160,100,20);
	      addObject(LEFT,160,110,30,20);
	      addObject(RIGHT,160,90,30,20);
	      addObject(UP,360,90,50,20);
	      addObject(DOWN,360,110,50,20);

	      addObject(label4,10,230,60,20);
	      addObject(label5,210,230,80,20);
	      addObject(label6,10,210,100,18);
	      addObject(label7,3,425,410,20);
	      
	      addObject(listC,10,250,140,70);
	      addObject(listD,210,250,140,70);
	      addObject(LEFT2,160,280,30,20);
	      addObject(RIGHT2,160,260,30,20);
	      addObject(UP2,360,260,50,20);
	      addObject(DOWN2,360,280,50,20);
	      addObject(hrchy2,10,330,100,20);
	      
	      
	      addObject(START,90,350,50,20);

	      addObject(CANCEL,155,350,50,20);
	      addObject(WFile,225,350,105,20);
	      

	   }



	 private void setProperties()
	   {
	      
	      label0.setFont(Header);
	      label1.setFont(Labeler);
	      label2.setFont(Labeler);
	      label3.setFont(Header);
	      label4.setFont(Labeler);
	      label5.setFont(Labeler);
	      label6.setFont(Header);
	      label7.setFont(Labeler);


	      START.setFont(bfont);
	      CANCEL.setFont(bfont);

	      LEFT.setFont(Labeler);
	      RIGHT.setFont(Labeler);
	      UP.setFont(bfont);
	      DOWN.setFont(bfont);
	      LEFT2.setFont(Labeler);
	      RIGHT2.setFont(Labeler);
	      UP2.setFont(bfont);
	      DOWN2.setFont(bfont);
	      WFile.setFont(bfont);
	      


	      // The loop bounds match the lengths of options and options2, so listA and listC start
	      // with every option while listB and listD start empty.
	      for ( int i = 0; i < 3; i ++ )
	      {
	         listA.add(options[i]);
	      }
	      for ( int i = 0; i < 4; i ++ )
	      {
	         listC.add(options2[i]);
	      }

	      user = getParameter(userParam);

	      win = getParameter(winParam);
	 
	      stringCodeBase = getCodeBase().toString();
	   }

	   public void paint(Graphics G)
	   {
	      // The default painting happens first, so the rectangle is drawn over it.
	      super.paint(G);
	      G.drawRect(1,32,492,160);
	   }


	   /**
	    * Only mouse events drive this form. The checkboxes get no listener because their state is
	    * read only when START is pressed, and no key listener is registered here.
	    */
	   private void addListeners()
	   {
	      LEFT.addMouseListener(this);
	      RIGHT.addMouseListener(this);
	      UP.addMouseListener(this);
	      DOWN.addMouseListener(this);
	      LEFT2.addMouseListener(this);
	      RIGHT2.addMouseListener(this);
	      UP2.addMouseListener(this);
	      DOWN2.addMouseListener(this);
	      listA.addMouseListener(this);
	      listB.addMouseListener(this);
	      listC.addMouseListener(this);
	      listD.addMouseListener(this);
	      START.addMouseListener(this);
	      CANCEL.addMouseListener(this);
	      WFile.addMouseListener(this);
	      MESSAGEOK.addMouseListener(this);
	      

	   }

	    /**
	     * A single click only selects. A double click moves the selected entry to the other list
	     * of its pair, appending it at the end.
	     */
	    public void mouseClicked(MouseEvent e)
	   {
	      Component component = e.getComponent();
	      if ( e.getClickCount() < 2 ) return;
	      if ( component==listA || component==listB )
	      {
	         if ( component==listB )
	         {
	            // For a multi-select AWT List, getSelectedItem returns null when zero or several
	            // entries are selected, so a double click moves something only when exactly one
	            // entry is selected.
	            String text = listB.getSelectedItem();
	            if ( text != null)
	            {

	               listA.add(text);
	               listB.remove(text);
	            }
	         }

	         else
	         {
	            String text = listA.getSelectedItem();
	            if ( text != null)
	            {

	               listB.add(text);
	               listA.remove(text);
	            }
	         }
	      }
	      if ( component==listC || component==listD )
	      {
	         if ( component==listD )
	         {
	            String text = listD.getSelectedItem();
	            if ( text != null)
	            {

	               listC.add(text);
	               listD.remove(text);
	            }
	         }

	         else
	         {
	            String text = listC.getSelectedItem();
	            if ( text != null)
	            {

	               listD.add(text);
	               listC.remove(text);
	            }
	         }
	      }
	   }

	   public void mousePressed(MouseEvent e)
	   {
	   }

	   /**
	    * Buttons act on release. LEFT and LEFT2 move entries from the chosen list back to the
	    * options list, and RIGHT and RIGHT2 move them the other way.
	    */
	   public void mouseReleased(MouseEvent e)
	   {
	      Component component = e.getComponent();

	      if ( component==LEFT || component==RIGHT )
	      {
	         if ( component==LEFT )
	         {
	            String text = listB.getSelectedItem();
	            String[] list = listB.getSelectedItems();
	            // One selected entry is handled by this branch. Several selected entries make
	            // getSelectedItem null, so the loop below moves all of them.
	            if ( text != null )
	            {

	               listA.add(text);
	               listB.remove(text);

	            }
	            else if ( list != null && list.length > 1 )
	            {
	               // The loop removes each entry by its text, not its index, so removals cannot
	               // shift the entries still to be moved.
	               for ( int i =0 ; i < list.length; i++ )
	               {
	                  listA.add(list[i]);
	                  listB.remove(list[i]);
	               }
	            }

	         }

	         else
	         {
	            String text = listA.getSelectedItem();
	            String[] list = listA.getSelectedItems();
	            if ( text != null )
	            {

	               listB.add(text);
	               listA.remove(text);

	            }
	            else if ( list != null && list.length > 1 )
	            {
	               for ( int i =0 ; i < list.length; i++ )
	               {
	                  listB.add(list[i]);
	                  listA.remove(list[i]);
	               }
	            }
	         }
	      }
	      if ( component==UP || component==DOWN )
	      {
	         if ( component==UP )
	         {
	            // UP moves a single selected entry one place earlier and keeps it selected. For
	            // example, index 2 is removed, reinserted at 1 and selected at 1. The entry at
	            // index 0, or a multiple selection, is left alone.
	            String text = listB.getSelectedItem();
	            if ( text != null )
	            {
	               int index2 = listB.getSelectedIndex();
	               if ( index2 > 0 )
	               {
	                  listB.remove(text);
	                  listB.add(text,index2-1);
	                  listB.select(index2-1);
	               }
	            }
	         }

	         else
	         {
	            String text = listB.getSelectedItem();
	            if ( text != null )
	            {
	               int index2 = listB.getSelectedIndex();
	               // DOWN mirrors UP. With 3 entries, an entry at index 1 moves to 2, while one at
	               // index 2 stays put.
	               if ( index2 < listB.getItemCount() - 1 )
	               {
	                  listB.remove(text);
	                  listB.add(text,index2+1);
	                  listB.select(index2+1);
	               }
	            }
	         }
	      }
	      if ( component==LEFT2 || component==RIGHT2 )
	      {
	         if ( component==LEFT2 )
	         {
	            String text = listD.getSelectedItem();
	            String[] list = listD.getSelectedItems();
	            if ( text != null )
	            {

	               listC.add(text);
	               listD.remove(text);

	            }
	            else if ( list != null && list.length > 1 )
	            {
	               for ( int i =0 ; i < list.length; i++ )
	               {
	                  listC.add(list[i]);
	                  listD.remove(list[i]);
	               }
	            }

	         }

	         else
	         {
	            String text = listC.getSelectedItem();
	            String[] list = listC.getSelectedItems();
	            if ( text != null )
	            {

	               listD.add(text);
	               listC.remove(text);

	            }
	            else if ( list != null && list.length > 1 )
	            {
	               for ( int i =0 ; i < list.length; i++ )
	               {
	                  listD.add(list[i]);
	                  listC.remove(list[i]);
	               }
	            }
	         }
	      }
	      if ( component==UP2 || component==DOWN2 )
	      {
	         if ( component==UP2 )
	         {
	            // UP2 and DOWN2 reorder listD by the same steps that UP and DOWN apply to listB.
	            String text = listD.getSelectedItem();
	            if ( text != null )
	            {
	               int index2 = listD.getSelectedIndex();
	               if ( index2 > 0 )
	               {
	                  listD.remove(text);
	                  listD.add(text,index2-1);
	                  listD.select(index2-1);
	               }
	            }
	         }

	         else
	         {
	            String text = listD.getSelectedItem();
	            if ( text != null )
	            {
	               int index2 = listD.getSelectedIndex();
	               if ( index2 < listD.getItemCount() - 1 )
	               {
	                  listD.remove(text);
	                  listD.add(text,index2+1);
	                  listD.select(index2+1);
	               }
	            }
	         }
	      }
	      if ( component==START || component==CANCEL )
	      {
	         if ( component==START )
	         {
	            // You must have the selections

	            if ( listB.getItemCount() < 1 && listD.getItemCount() < 1 )
	               return; // Logins must choose something
	            if ( ! getUserCode() )
	               return; // badly formed
	 
	   
	            if ( ! getPassCode()  )
	               return; // parameters are bad


	            // Controls are disabled before the thread starts, so a second START cannot launch
	            // a second Worker while one is running.
	            setObjects(false);

	            Worker runner;

	            runner = new Worker(usercode,passcode,this);

	            new Thread(runner).start();
	         }
	         else
	         {
	          
		         try
	                   {
	                      // user and win are put into this URL as they are, without encoding, and
	                      // the page is appended to the codebase.
	                      URL gotoURL = new URL(stringCodeBase +
	                      "../../scripts/mill/milldiag.dll?ecSetupForm?user="+user+"&ADE=0&win="+win);

	                      if ( ! win.equals("1") )
	                         getAppletContext().showDocument(gotoURL, "main");

	                      else
	                         getAppletContext().showDocument(gotoURL);

	                   }
	                   catch (MalformedURLException urle)
	                   {
	                      // A malformed URL is only printed, and the applet stays on its page.
	                      System.out.println("Bad URL: "+urle.getMessage());
	                   }
	            
	           
	         }
	      }
	      if (component==MESSAGEOK)
	      {
	    	  // Hiding the modal dialog releases the Worker thread that is blocked showing it.
	    	  output.setVisible(false);
	      }
	      if (component==WFile)
	      {
	    	  new ReadFiles(this);
	      }
	
	   }

	   public void mouseEntered(MouseEvent e)
	   {
	   }

	   public void mouseExited(MouseEvent e)
	   {
	   }

	   public void keyTyped(KeyEvent e)
	   {
	   }

	   public void keyPressed(KeyEvent e)
	   {
	   }

	   public void keyReleased(KeyEvent e)
	   {
	   }

	   

	   

	   
	   /**
	    * Runs the processing request off the event thread. It keeps the two codes, gathers the
	    * reply lines into messages, and runs an update poller alongside for progress text.
	    */
	   class Worker implements Runnable
	   {
	      private String  User;
	      private String Password;
	      /**
	       * Capacity for reply lines: one slot is used per line that differs from the line before
	       * it.
	       */
	      public  String[] messages = new String[100000];
	      private BApplet parent;


	      public Label message  ;
	      public Label message2 ;
	      private final Font messageFont = new Font("SansSerif",Font.BOLD,12);
	      String value;
	      update            changer;
	      Thread            runner2;
	      
	      boolean data = true;

	      /**
	       * The poller thread is only created here and is started by run.
	       */
	      Worker(String user, String password, BApplet parent)
	      {
	          User    = user;
	          Password = password;
	         this.parent = parent;
	         message  = new Label();
	         message2 = new Label();
	         message.setFont(messageFont);
	         message2.setFont(messageFont);
	         changer = new update();
	         runner2 = new Thread(changer);
	      }

	      /**
	       * Adds the two progress labels, starts the poller, then sends the request and reads the
	       * whole reply before judging the result.
	       */
	      public void run()
	      {
	    	  int   messageCount = 0;
	    	  int errorfound=0;
	    	  int i;
	    	  String lastLine=new String(" ");
	    	  String errorLine=new String();

	         addObject(message,3,405,410,20);
	         addObject(message2,3,385,410,20);
	         message.setText("Please wait, may take several minutes...");
	         runner2.start();

	         try
	            {
	               // The codes hold only letters, so they go into the URL unencoded, while user is
	               // encoded as UTF-8. For example, the query ends
	               // "?userCode=yrpw&passCode=nbtw&user=...".
	               URL go = new URL(stringCodeBase +
	               "../../scripts/mill/milldiag.dll?ProcessLoggings?userCode="+
	               User+
	               "&passCode="+Password+"&user="+
	               URLEncoder.encode(user,"UTF-8"));
	              
	               if ( label7.getText() != "" )
	            	{go =  new URL(stringCodeBase +
	               	"../../scripts/mill/milldiag.dll?ProcessLoggings?userCode="+
	               	User+
	               	"&passCode="+Password+"&user="+URLEncoder.encode(user,"UTF-8")+"&tname="+URLEncoder.encode(workTable,"UTF-8"));}
	               
	               
	               URLConnection connection = null;

	               try
	               {
	                  connection = go.openConnection();
	               }
	               catch (IOException ioe)
	               {
	                  System.out.println("Sending Data - Connect Error: "+ioe.toString());
	                  // Each stage rethrows its IOException to the outer catch, which shows the
	                  // error and re-enables the form.
	                  throw ioe;
	               }

	               connection.setUseCaches(false);

	               BufferedReader in;

	               try
	               {
	                  in = new BufferedReader(new
	                        InputStreamReader(go.openStream()));
	               }
	               catch (IOException ioe)
	               {
	                  System.out.println("Getting Response - Stream Error: "+ioe.toString());
	                  throw ioe;
	               }

	               try
	               {
	                  value = in.readLine();
	               }
	               catch (IOException ioe)
	               {
	                  System.out.println("Getting Response - Read Error: "+ioe.toString());
	                  throw ioe;
	               }
	               data = true;
	               // The loop reads until readLine returns null at the end of the stream.
	               while (value != null)
	               {
	            	      try	
	            	      {
	            	    	  
	            		  if ( value != null )
	                       {
	                         
	                          value.concat("\n\r");
	                          // Identical consecutive lines are stored only once. lastLine starts as "
	                          // ", so a first line of just a space is dropped.
	                          if ( ! lastLine.equals(value) )
	                          {
	                        	  
	                             messages[messageCount] = value;
	                             messageCount++;
	                            
	                          }
	                             lastLine = new String (value);
	                          
	                       }
	                       
	                       value = in.readLine();
	                      
	            	      }    // end try
	            	      catch(IOException ex)
	            	      {
	                          System.out.println(ex.getMessage());
	                          throw ex;
	            	      }
	            	      catch(NullPointerException npe)
	            	      {
	                          System.out.println(npe.getMessage());
	            	      }
	            	  
	               }
	               in.close();
	         
	               
	           
	               // Every stored line except the last two is checked for "Login_Creation". Any
	               // match marks failure, keeps the latest matching line as errorLine and blanks
	               // it. For example, 5 stored lines means indices 0 to 2 are checked, and 2 or
	               // fewer lines means the run counts as a success.
	               for (i=0;i< (messageCount -2);i++)
	               	{
	            	   if (messages[i].indexOf("Login_Creation")>-1)
	            		   {
	            		   		errorfound=1;
	            		   		errorLine=new String(messages[i]);
	            		   		messages[i]="";
	            		   }
	            	}
	               if (errorfound!=0)
	            	   {
	            	   		errormsg.setFont(messageFont);
	            	   		errormsg.setText(errorLine);
	            	   		errormsg.setSize(10,150);
	       			   		output.setLayout(new FlowLayout());
	       			   		output.add(errormsg);
	       			   		output.add(MESSAGEOK);
	       			   		// The failure dialog is wider than the success one so the server's
	       			   		// line has room.
	       			   		output.setSize(620,100);
	       			   		output.setLocation(300,250);
	       			   		output.setModal(true);
	       			   		output.setResizable(false);
	       			   		// Showing a modal dialog blocks this thread until OK hides it, so the
	       			   		// cleanup below waits for the user.
	       			   		output.setVisible(true);
	            	   }
	               else
	            	   {
	            	   		// On success both progress labels are cleared before the dialog
	            	   		// appears.
	            	   		message.setText("");
	            	   		errormsg.setFont(messageFont);
	            	   		errormsg.setText("Login Creation Completed Successfully");
	            	   		errormsg.setSize(10,150);
	       			   		output.setLayout(new FlowLayout());
	       			   		output.add(errormsg);
	       			   		output.add(MESSAGEOK);
	       			   		output.setSize(280,110);
	       			   		output.setLocation(300,250);
	       			   		output.setModal(true);
	       			   		output.setResizable(false);
	       			   		message2.setText("");
	       			   		output.setVisible(true);
	            	   }
	               // The progress labels are removed only after the dialog closes. The poller
	               // thread is not stopped here and ends only when its own loop does.
	               remove(message);
	               remove(message2);
	               setObjects(true);
	            }

	         catch(IOException ex)
	         {
	        	 // On failure the exception text stays in message, which is not removed, while
	        	 // message2 is removed and the controls come back.
	        	 message.setText(ex.toString());
	        	 output.setVisible(false);
	        	 System.out.println(ex.toString());
	        	 remove(message2);
	        	 setObjects(true);
	         }
	        	 
	            
	      }



	      /**
	       * Polls the getEcStatus script once per loop pass, reading one line each time and
	       * showing it in the progress labels until the script has nothing more to report.
	       */
	      class update implements Runnable
	      {
	         public void run()
	         {
	            int dots        = 0;
	            // This local value hides Worker's field of the same name, so the poller and the
	            // Worker never share a read line.
	            String value;
	        
	            try
	            {
	               URL go = new URL(stringCodeBase+
	               "../../scripts/mill/milldiag.dll?getEcStatus");

	               URLConnection connection = go.openConnection();
	               connection.setUseCaches(false);

	               BufferedReader  in;
	               try
	               {
	                  in = new BufferedReader(new
	                        InputStreamReader(go.openStream()));
	               }
	               catch (IOException ioe)
	               {
	                  System.out.println("Getting Response - Stream Error: "+ioe.toString());
	                  // A failed open just ends the poller, and the Worker carries on without
	                  // progress text.
	                  return;
	               }

	               try
	               {
	                  // This first reply is not displayed. It only decides whether polling starts,
	                  // and a null reply skips the loop entirely.
	                  value = in.readLine();
	                  in.close();
	               }
	               catch (IOException ioe)
	               {
	                  System.out.println("Getting Response - Read Error: "+ioe.toString());
	                  return;
	               }


	               while(value != null)
	               {
	                  connection = go.openConnection();
	                  connection.setUseCaches(false);

	                  try
	                  {
	                     in = new BufferedReader(new
	                           InputStreamReader(go.openStream()));
	                  }
	                  catch (IOException ioe)
	                  {
	                     System.out.println("Getting Response - Stream Error: "+ioe.toString());
	                     return;
	                  }


	                  try
	                  {
	                     value = in.readLine();
	                     in.close();
	                  }
	                  catch (IOException ioe)
	                  {
	                     System.out.println("Getting Response - Read Error: "+ioe.toString());
	                     return;
	                  }

	                  // "NO RECORDS" counts consecutive empty polls. Up to 75 of them keep polling
	                  // with a placeholder value, and the 76th sets value to null, which ends the
	                  // loop.
	                  if ("NO RECORDS".equals(value))
	                  {
	                	  dots++;
	                	  if (dots > 75)
	                		  value = null;
	                	  else
	                	     value = "Please wait ....";
	                     int a;
	                     int b;
	                     for (a=0; a > 100000; a++)
	                        {
	                        for (b=0; b < 100000; b++);
	                        }

	                  }
	                  else if (value != null)
	                  {
	                	  // Any real status line resets the count. Lines containing "Processing"
	                	  // go to message2 and all others to message.
	                	  dots=0;
	                	  if (value.indexOf("Processing") >= 0)
	                		  message2.setText(value);
	                	  else
	                		  message.setText(value);
	                  }

	               }
	            }
	            catch(IOException ex)
	            {
	               System.out.println(ex.getMessage());
	            }

	         }

	      }

	   }

	}
