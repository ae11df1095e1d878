/*
 * Shows a dialog that lists tables fetched over HTTP from scripts addressed relative to the parent
 * applet's code base, and lets the user pick one as the work file. The constructor first asks one
 * script for the server type, then read_files asks a server-specific script for tab-separated
 * rows. Those rows fill the list and four parallel arrays indexed like the list. The inner dialog
 * reads the selection from those shared arrays; accepting, double-clicking or pressing Enter
 * writes "owner.name" into the parent's label7 and workTable. The dialog must be built before the
 * server type is read, because its constructor sets server to the empty string that
 * ReadSQLServerName checks.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.StringTokenizer;

public class ReadFiles {

	/**
	 * Capacity of the four parallel arrays. Each read lists at most this many rows; later rows of a
	 * longer reply are not read.
	 */
	final int number_of_files=500;
	/**
	 * Code base of the parent as text; every request URL is this string followed by a relative
	 * "../../scripts/mill/..." path.
	 */
	private String stringCodeBase;
	/**
	 * Server type taken from the first reply line. read_files picks its request by comparing it
	 * with "Oracle Server", and the labels show date and row count only when it equals "MS SQL
	 * Server", both ignoring case. It is null until spDialog's constructor sets it to "".
	 */
	private String server;
	private spDialog mainDiag;
	private ECLogCreate par;
	/**
	 * Hidden owner frame for the dialog and for every Error report.
	 */
	private Frame frame= new Frame();
	/**
	 * Copied from the parent and sent as the User query parameter, and for Oracle also as Owner.
	 */
	private String user = new String();
	/**
	 * TableNames, TableOwner, TableDate and number_rows are parallel: slot k holds the row shown
	 * at list position k, so one selected index reads all four. Only the non-Oracle reply fills
	 * TableDate and number_rows.
	 */
	private String[] TableNames = new String[number_of_files]; 
	private String[] TableOwner = new String[number_of_files];
	private String[] TableDate = new String[number_of_files];
	private String[] number_rows = new String[number_of_files]; 
	protected Panel pOne = new Panel();
	protected Panel pTwo = new Panel();
	protected Panel pThree = new Panel();
	protected Label Title = new Label("Filenames");
	protected Label Description1 = new Label();
	protected Label Description2 = new Label();
	/**
	 * Single-selection list with 10 visible rows, kept in the same order as the arrays.
	 */
	protected List files = new List(10,false);
	protected Button accept = new Button("Accept");
	protected Button cancel = new Button("Cancel");
	protected Button delete = new Button("Clear");
	protected GridBagLayout gridbag = new GridBagLayout();
	protected GridBagConstraints constraint = new GridBagConstraints();
	
	
	public ReadFiles (ECLogCreate parent) {
		stringCodeBase = new String(parent.getCodeBase().toString());
		user=parent.user;
		par=parent;
		// Must come before ReadSQLServerName: spDialog's constructor sets server to "", and
		// without that server.length() there would throw on null.
		mainDiag = new spDialog(frame,parent);
		mainDiag.setResizable( false );
		ReadSQLServerName();
		if (!read_files(user)) {
			Description1.setText("Files not found");
			Description2.setText("");
			} else {
				// On success read_files has already selected row 0, so nFile is 0 here.
				int nFiles = files.getItemCount();
				int nFile = files.getSelectedIndex();
				if ((nFiles > 0) && (nFile > -1)) {
					files.select(0);
					// An Oracle reply leaves TableDate null, so that case skips the date line and
					// the labels depend on the server type instead.
					if ((TableDate[nFile] != null) && (TableNames[nFile] != null)) {
						Description1.setText("Date Created: "+TableDate[nFile]);
						Description2.setText("Number of records: "+number_rows[nFile]);
					} else if (server.equalsIgnoreCase("MS SQL Server")) {
						Description1.setText("Files not found");
						Description2.setText("");
					} else{
						Description1.setText("");
						Description2.setText("");		
					}
				} else {
					Description1.setText("");
					Description2.setText("");
				}
			}
			mainDiag.setVisible( true );
		 	// myshow registers listeners and adds components, so it must run only once per dialog.
		 	mainDiag.myshow();
	}
	
	/**
	 * Splits on any character of delim. StringTokenizer skips empty tokens, so "a\t\tb" gives
	 * {"a","b"} and later fields shift left; the array length equals the token count.
	 */
	private String[] parse(String oString, String delim) {
		StringTokenizer tokens = new StringTokenizer(oString, delim);
		int		l = tokens.countTokens();
		String[] a = new String[l];

		for (int i = 0; i < a.length; i++) {
			a[i] = tokens.nextToken();
		}
		return a;
	} /* end parse */

	/**
	 * Rereads from the server, which clears the current list and arrays, then compares filename
	 * with every slot ignoring case; null slots never match. An empty name returns false with no
	 * request.
	 */
	private boolean isFile(String filename) {
		if ( filename.length( ) < 1 )
			return false;
		boolean exist=false;
		read_files(user);
		for(int i=0;i<TableNames.length;i++) {
			if(filename.equalsIgnoreCase(TableNames[i])) {
				exist=true;
				break;
			}
		}
		return exist;
	}
	
	/**
	 * Fresh all-null arrays ensure that no row from an earlier, longer read survives past the new
	 * row count.
	 */
	private void initialize_tables() {
		TableNames =new String[number_of_files]; 
		TableDate =new String[number_of_files];
		TableOwner=new String[number_of_files];
		number_rows=new String[number_of_files];
		return;
	}
	
	/**
	 * Sends the request only while server is empty. A non-null first reply line becomes the server
	 * type; a null line leaves server unchanged. Stream and read errors are only printed, while an
	 * IOException from building the URL or opening the connection resets server to "" and is
	 * reported through Error.
	 */
	private void ReadSQLServerName() {
		if (server.length() > 0 ) return;
        URL url=null;
        try {
            url = new URL(stringCodeBase+"../../scripts/mill/Hypertree.dll?Get_Sql_Server");
            url.openConnection().setUseCaches(false);

            BufferedReader in;
            try {
                in = new BufferedReader(new InputStreamReader(url.openStream()));
            } catch (IOException e) {
                System.out.println("Getting Response - Stream Error: "+e.toString());
                return;
            }

            String inputLine;
            try {
                inputLine = in.readLine();
            } catch (IOException e) {
                System.out.println("Getting Response - Read Error: "+e.toString());
                in.close();
                 return;
            }

            if(inputLine!=null && inputLine!="") {
                server=inputLine;
                in.close();
                return;
            } else {
                in.close();
                return;
            }
        } catch (IOException e) {
            System.out.println(e.toString());
            server="";
            new Error( frame ,"Error!!",e.toString());
        }
    }

	/**
	 * The server type picks the request. For "Oracle Server" each row is name and owner; for any
	 * other value it is name, owner, creation date and row count. Returns false on any stream,
	 * read or empty-reply failure, or when no row is listed.
	 */
	private boolean read_files(String user) {
		// Clearing first keeps rows from being appended to an earlier read.
		if (files.getItemCount() > 0)
			files.removeAll( );
		initialize_tables();
		String[] aString;
		URL url=null;
		int i;
		i=0;
		try {
			if (server.equalsIgnoreCase("Oracle Server")) {
				url = new URL(stringCodeBase+"../../scripts/mill/millsys.dll?CallTableControl?User="+user+"&Mode=9&ParamString=&Database=&Server=&Owner="+user);
				url.openConnection().setUseCaches(false);
				BufferedReader in;
				try {
					in = new BufferedReader(new InputStreamReader(url.openStream()));
				} catch (IOException e) {
					System.out.println("Getting Response - Stream Error: "+e.toString());
					return false;
				}
				String inputLine;
				try {
					inputLine = in.readLine();
				} catch (IOException e) {
					System.out.println("Getting Response - Read Error: "+e.toString());
					 return false;
				}
				if(inputLine!=null && !inputLine.equals("")) {
					// A first line starting with '*' is a server error message. It is shown, and
					// the method then falls through to the final check, which returns false.
					if(inputLine.charAt(0)=='*') {
						new Error( frame ,"Error!!",inputLine);
						in.close();
					} else {
						// An Oracle first line must be longer than 2 characters; a shorter one is
						// reported through Error and the read returns false.
						if(inputLine!=null && inputLine.length()>2 && inputLine.charAt(0)!='*' && inputLine != "") {
						} else {
							new Error( frame ,"Error !!",inputLine);
							in.close();
							return false;
						}
						// Ends on an empty line or once 500 slots are filled; rows that are
						// skipped do not use up a slot.
						while ( !inputLine.equalsIgnoreCase( "" ) && i < number_of_files ) {
							aString = parse(inputLine,"\t");
							TableNames[i]=aString[0];
							TableOwner[i]=aString[1];
							// A row with this owner, in any case, is stored and then i steps back,
							// so the next row overwrites that slot and the list stays aligned with
							// the arrays. Example: rows A/bob, B/millennium_admin, C/bob end with
							// A in slot 0, C in slot 1 and i == 2.
							if(aString[1].equalsIgnoreCase("millennium_admin")) {
								i=i-1;
							} else {
								files.add(TableNames[i]);
							}
							i=i+1;
							inputLine = in.readLine();
							// A null reply or a line shorter than 2 characters becomes empty,
							// which ends the loop.
							if(inputLine!=null && inputLine!="" && inputLine.length()>=2) {
							} else {
								inputLine="";
							}
						}
						in.close();
					}
				} else {
					in.close();
					return false;
				}
			} else {
				url = new URL(stringCodeBase+"../../scripts/mill/Windata.dll?FindTables?User="+user);
				url.openConnection().setUseCaches(false);
				BufferedReader in;
				try {
					in = new BufferedReader(new InputStreamReader(url.openStream()));
				} catch (IOException e) {
					System.out.println("Getting Response - Stream Error: "+e.toString());
					return false;
				}
				String inputLine;
				try {
					inputLine = in.readLine();
				} catch (IOException e) {
					System.out.println("Getting Response - Read Error: "+e.toString());
					 return false;
				}
				if(inputLine!=null && !inputLine.equals("")) {
					if(inputLine.charAt(0)=='*') {
						new Error( frame ,"Error!!",inputLine);
						in.close();
					} else {
						// For this server a first line longer than 1 character is enough.
						if(inputLine!=null && inputLine.length()>1 && inputLine.charAt(0)!='*' && inputLine != "") {
						} else {
							new Error( frame ,"Error !!",inputLine);
							in.close();
							return false;
						}
						while ( !inputLine.equalsIgnoreCase( "" ) && i < number_of_files ) {
							aString = parse(inputLine,"\t");
							TableNames[i]=aString[0];
							TableOwner[i]=aString[1];
							// Keeps the first 10 characters of the third field as the date and
							// takes the fourth field as the row count.
							TableDate[i]=aString[2].substring(0,10);
							number_rows[i]=aString[3];
							if(aString[1].equalsIgnoreCase("millennium_admin")) {
								i=i-1;
							} else {
								files.add(TableNames[i]);
							}
							i=i+1;
							inputLine = in.readLine();
							// Only end of stream needs converting; an empty line already ends the
							// loop through its condition.
							if(inputLine==null) {
								inputLine="";
							}
						}
						in.close();
					}
				} else {
					in.close();
					return false;
				}
			}
		} catch (IOException e) {
			new Error( frame ,"Error !!",e.toString());
			return false;
		}
		catch (NullPointerException e) {
				System.out.println("A null pointer exception ocurred");
				new Error( frame ,"Error !!","A null pointer exception ocurred");
				return false;
		}
		if(TableNames==null) {
			return false;
		}
		// No row listed, as after a '*' message, is a failure too.
		if(i==0) {
			return false;
		} else {
			// Preselects the first row, so getSelectedIndex returns 0 afterwards.
			files.select(0);
			return true;
		}
	}
	
	/**
	 * Dialog that handles mouse and key events for its own buttons and list. It reads the outer
	 * instance's list, arrays and server, and writes the chosen table back to par.
	 */
	class spDialog extends Dialog implements MouseListener,KeyListener {
			
		private static final long serialVersionUID = -3860835231720746640L;
		/**
		 * The same object the outer constructor received as ECLogCreate; here only its background
		 * colour is used.
		 */
		public BApplet parent;
		
		public spDialog( Frame parent,BApplet parentIn) {
			super( parent );
			this.setSize( 300,100 );
			// Gives server its empty starting value, which ReadSQLServerName tests before sending
			// its request.
			server="";
			this.parent = parentIn;
		}
		
		/**
		 * Process the mouse events for the buttons
		 */
		 public void mousePressed(MouseEvent event){

		 }//mousePressed
		 
		/**
		 * Each release on a registered component first refreshes the labels for the selection when
		 * the server is MS SQL Server. It then acts by component: Accept loads the selection,
		 * Cancel hides and disposes the dialog, Clear empties the parent's label7 and workTable
		 * without touching the list, and a double click on the list loads that row.
		 */
		public void mouseReleased(MouseEvent event) {
			int nFile=files.getSelectedIndex();
			if((server.equalsIgnoreCase("MS SQL Server") && (nFile > -1))) {
				Description1.setText("Date Created: "+TableDate[nFile]);
				Description2.setText("Number of records: "+number_rows[nFile]);				
			}
			Component component = event.getComponent( );
			int		nClicks = event.getClickCount( );
			int i=files.getSelectedIndex();
			String items="";
			// Builds the key passed to load_file as owner, a dot, then the table name.
			if(i>-1)  items=TableOwner[files.getSelectedIndex( )]+"."+TableNames[files.getSelectedIndex( )];
			
			if ( component == accept ) {
				if(files.getSelectedIndex( ) > -1) {
					this.setVisible( false );
					load_file(items);
				}
			} else if ( component == cancel ) {
				this.setVisible( false );
				this.removeAll( );
				this.dispose( );
			} else if ( component == delete ) {
				par.label7.setText("");
				par.workTable="";
			} else if ( component == files ) {
					if ( nClicks >= 2 ){
						int pos=files.getSelectedIndex( );
						if(pos>-1) {
							this.setVisible( false );
							load_file(new String(TableOwner[pos]+"."+TableNames[pos]));
						}
					}
			} 
			
		 }//mouseReleased
		
		 public void mouseEntered(MouseEvent event){ }
		 
		 public void mouseExited(MouseEvent event){ }
		 
		 public void mouseClicked(MouseEvent event){ }
		
		 public void keyPressed(KeyEvent e) { }
		 
		/**
		 * Enter on the list or on Accept loads the selection and refreshes the labels. Enter on
		 * Clear hides the three panels and enlarges the dialog, without clearing workTable. Enter
		 * on Cancel only hides the dialog; other keys do nothing.
		 */
		public void  keyReleased(KeyEvent e) {
			
			int keyCode = e.getKeyCode();
			Component component = e.getComponent( );
			int i=files.getSelectedIndex();
			String items="";
			if(i>-1)  
				items=TableOwner[files.getSelectedIndex( )]+"."+TableNames[files.getSelectedIndex( )];				 
				// Despite the indentation, this chain runs whether or not a row is selected; only
				// the assignment above depends on the selection.
				if ( (keyCode == KeyEvent.VK_ENTER) && ( (component == files) || (component ==accept)) ) {
					if(i>-1) {
						this.setVisible( false );
						load_file(TableOwner[files.getSelectedIndex( )]+"."+TableNames[files.getSelectedIndex( )]);
					}
					if((i>-1)) {
						if (server.equalsIgnoreCase("MS SQL Server")) {
							Description1.setText("Date Created: "+TableDate[i]);
							Description2.setText("Number of records: "+number_rows[i]);
						} else {
							Description1.setText("");
							Description2.setText("");
						}
					} else {
						// With no selection, Enter on the list or on Accept shows "Files not
						// found" for MS SQL Server and blanks the labels otherwise.
						if (server.equalsIgnoreCase("MS SQL Server")) {
							Description1.setText("Files not found");
							Description2.setText("");
						} else {
							Description1.setText("");
							Description2.setText("");
						}
					}
				} else if ( (keyCode == KeyEvent.VK_ENTER) && ( component == delete )) {
					if(i>-1) {
						pOne.setVisible( false );
						pTwo.setVisible( false );
						pThree.setVisible( false );
						this.setSize( 330,130 );
						validate( );
					}
				} else if ( (keyCode == KeyEvent.VK_ENTER) && ( component == cancel )) {
						this.setVisible( false );
					}
						
		}//keyReleased
		 
		 public void keyTyped(KeyEvent e) { }
		 
		/**
		 * Hands the chosen "owner.name" to the parent, which shows it in label7 and stores it in
		 * workTable.
		 */
		public void load_file(String filename){
			par.label7.setText("Selected workfile: "+filename);
			par.workTable=filename;
		}//load_file
		
		/**
		 * Aggregate all components into the panels.
		 */
		private void addComponents() {
			// The string names are BorderLayout positions, because setProperties gives each panel
			// a BorderLayout; pTwo, holding the two labels, sits at pOne's South below the
			// buttons.
			pOne.add( "West", accept);
			pOne.add( "Center", cancel);
			pOne.add( "East", delete);
			pTwo.add( "North", Description1);
			pTwo.add( "South", Description2);
			pOne.add( "South", pTwo);
			pThree.add( "North", Title);
			pThree.add( "Center", files);
			// pThree is added first, and with REMAINDER widths each panel takes its own row, so
			// the list sits above the buttons.
			add( pThree );
			add( pOne );
		}//addComponents
		
		private void addListeners() {
			addWindowListener( new WindowAdapter(){
				// Closing the window only hides it; the dialog is not disposed.
				public void windowClosing(WindowEvent e) { e.getComponent( ).setVisible( false ); }
			});
			// The dialog listens to all four controls itself; mouseReleased and keyReleased tell
			// them apart by getComponent().
			accept.addMouseListener(this);
			cancel.addMouseListener(this);
			delete.addMouseListener(this);
			files.addMouseListener(this);
			files.addKeyListener(this);
			accept.addKeyListener(this);
			cancel.addKeyListener(this);
			delete.addKeyListener(this);
		
		}//addListeners
		
		/**
		 * Set all initialization properties	
		 */
		private void setProperties(){
			Title.setAlignment( Label.LEFT );
		    this.setFont(new Font ( "Helvetica", Font.PLAIN, 14));
		    Title.setFont(new Font ( "Helvetica", Font.BOLD, 14));
		    Description1.setFont(new Font ( "Helvetica", Font.PLAIN, 10));
		    Description2.setFont(new Font ( "Helvetica", Font.PLAIN, 10));
		    // The gridbag layout and panel constraints are set here, before addComponents adds the
		    // panels; add without constraints keeps the constraints already stored for each panel.
		    setLayout( gridbag );
			setTitle( "Load Search Results" );
			setLocation( 400,250 );
			// Replaces the 300x100 size set in the constructor.
			setSize( 210,300 );
			setBackground(parent.getBackground());
			setConstraints();
			files.setMultipleMode( false );
			pOne.setLayout( new BorderLayout( 1,1 ) );
			pTwo.setLayout( new BorderLayout( -1,-1 ) );
			pThree.setLayout( new BorderLayout( -1,-1 ) );
			setBackground( parent.getBackground( ) );
			pOne.setBackground( parent.getBackground( ) );
			pTwo.setBackground( parent.getBackground( ) );
			pThree.setBackground( parent.getBackground( ) );
			accept.setBackground( parent.getBackground( ) );
			cancel.setBackground( parent.getBackground( ) );
			delete.setBackground( parent.getBackground( ) );
			Description1.setBackground( parent.getBackground( ) );
			Description2.setBackground( parent.getBackground( ) );
		}//setProperties
	
		private void setConstraints() {
			// REMAINDER width ends the row after each panel and BOTH fill stretches the panel over
			// its cell; GridBagLayout stores its own copy for each panel.
			constraint = new GridBagConstraints( );
			constraint.gridwidth = GridBagConstraints.REMAINDER;
			constraint.fill = GridBagConstraints.BOTH;
			gridbag.setConstraints( pThree	, constraint);
			gridbag.setConstraints( pOne, constraint);
		}//setConstraints
		 
		/**
		 * Writes position and span into gbc in place, with fixed weights of 2.0 across and 1.0
		 * down and 2-pixel insets on every side.
		 */
		private void buildConstraints(GridBagConstraints gbc, int gx, int gy, int gw, int gh) {
			gbc.gridx 				= gx;
			gbc.gridy 				= gy;
			gbc.gridwidth 			= gw;
			gbc.gridheight 			= gh;
			gbc.weightx				= 2.0;
			gbc.weighty				= 1.0;
			gbc.insets				= new Insets( 2, 2, 2, 2 );
		}// buildConstraints
		
		/**
		 * Order matters: properties and layout first, then listeners, then components, then
		 * showing. Focus and the first-row selection are applied only once the dialog is visible.
		 */
		public void myshow(){
			setProperties();
			addListeners();
			addComponents();
			super.setVisible( true );
			files.requestFocus( );
			files.select( 0 );
		}
		
	} // spDialog class
} // ReadFiles
