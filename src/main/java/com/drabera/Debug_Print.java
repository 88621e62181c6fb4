/*
 * Writes debug dumps to standard output, and every Log method first checks one static flag. The
 * flag starts true and no method here assigns it. The dump methods split their input into rows of
 * 16 elements. Each row starts with a one-based line number and the element offset, then shows
 * each element as a bracketed cell, and most forms pad a short last row with blank cells so the
 * columns line up. logPrintchar renders char cells, and the two logPrintbyte overloads render byte
 * and int cells, while the NHEX forms print each element only as a bracketed character.
 */
package com.drabera;

/**
 * Every member is static, so callers use the class without creating an instance, and its only
 * shared state is the debug flag.
 */
public class Debug_Print {

	/**
	 * Switch read at the start of every Log method; when it is false they return before printing
	 * anything.
	 */
	private static boolean debug = true;
	
	/**
	 * Returns the current flag; this class has no setter for it.
	 */
	public static boolean getDebug(){
		return debug;
	}

	
	/**
	 * Joins head and log with " : ", so head "RX" and log "OK" print the line RX : OK; string
	 * concatenation turns a null argument into the text null.
	 */
	public static void LogString(String head, String log) {
		if (!debug)
			return;

		String out = head + " : " + log;
		System.out.println(out);
	}
	

	   /**
	    * Dumps a String one char per cell, using logPrintchar so codes 0 to 32 show as names and
	    * other chars as four hex digits, then prints the raw characters after a tab.
	    */
	   public static void LogCharArray(String msg){
	       if (debug == false) {
	         return;
	       }
	    	   
		     char[] chArray = new char[msg.length()];
		     char[] sourceChar = msg.toCharArray();
		     int Rows, totalRows;
		     // The header shows the runtime class name, java.lang.String here, and the number of
		     // chars.
		     System.out.println((new StringBuilder("LogPrint(String) ")).append(msg.getClass().getName()).append(", size : ").append(msg.length()).toString());
		     // Input of 16 or more chars takes the multi-row path; shorter input, including the
		     // empty string, gets one padded row.
		     if(msg.length() >= 16)
		     {
		         // Ceiling division: 20 chars gives 20/16+1 = 2 rows, while 32 chars gives exactly
		         // 2 with no partial row.
		         totalRows = msg.length() % 16 != 0 ? msg.length() / 16 + 1 : msg.length() / 16;
		         for(Rows = 0; Rows < totalRows; Rows++)
		         {
		             System.out.printf("Line %03d [%06d]: ", new Object[] {
		                 Integer.valueOf(Rows + 1), Integer.valueOf(Rows * 16)
		             });
		             int sidx = Rows * 16;
		             // True only for a final partial row: with 20 chars row 1 meets 1 >= 20/16,
		             // but with 32 chars no row reaches 2, so every row takes the full branch.
		             if(Rows >= msg.length() / 16)
		             {
		                 int i;
		                 // Prints the length % 16 leftover cells from offset sidx, which for 20
		                 // chars is 4 cells starting at index 16.
		                 for(i = 0; i < msg.length() % 16; i++)
		                     logPrintchar(sourceChar[sidx + i]);

		                 // Blank cells are seven characters wide, the same as every logPrintchar
		                 // cell, so the tab-separated text column starts at the same place on each
		                 // row.
		                 for(i = 0; i < 16 - msg.length() % 16; i++)
		                     System.out.print("[_____]");

		                 System.out.print("\t");
		                 // Chars print as they are, so a control char such as a line feed acts on
		                 // the console instead of showing as a name.
		                 for(i = 0; i < msg.length() % 16; i++)
		                     System.out.print(sourceChar[sidx + i]);

		             } else
		             {
		                 for(int i = 0; i < 16; i++)
		                     logPrintchar(sourceChar[sidx + i]);

		                 System.out.print("\t");
		                 for(int i = 0; i < 16; i++)
		                     System.out.print(sourceChar[sidx + i]);

		             }
		             System.out.println();
		         }

		     } else
		     {
		         System.out.printf("Line %03d [%06d]: ", new Object[] {
		             Integer.valueOf(1), Integer.valueOf(0)
		         });
		         for(int i = 0; i < msg.length(); i++)
		             logPrintchar(sourceChar[i]);

		         // Fills the rest of the row with 16 minus length blank cells, so an empty string
		         // gets all 16.
		         for(int i = 0; i < 16 - msg.length(); i++)
		             System.out.print("[_____]");

		         System.out.print("\t");
		         for(int i = 0; i < msg.length(); i++)
		             System.out.printf("%c", new Object[] {
		                 Character.valueOf(sourceChar[i])
		             });

		     }
		     // Ends the single row of the short path; after a multi-row dump, whose rows already
		     // end in line breaks, it leaves one blank line.
		     System.out.println();
		 }
	
	   /**
	    * A byte argument picks logPrintbyte(byte) over the int overload, so each cell is two
	    * lowercase hex digits with no control-code names.
	    */
	   public static void LogByteArray(byte chvBuf[]){
	        if (debug == false) {
	            return;
	        }

	        int totalRows;

	        // For a byte array the class name prints as [B.
	        System.out.println((new StringBuilder("LogPrint(String) ")).append(chvBuf.getClass().getName()).append(", size : ").append(chvBuf.length).toString());
	        if(chvBuf.length >= 16)
	        {
	            totalRows = chvBuf.length % 16 != 0 ? chvBuf.length / 16 + 1 : chvBuf.length / 16;
	            for(int Rows = 0; Rows < totalRows; Rows++)
	            {
	                System.out.printf("Line %03d [%06d]: ", new Object[] {
	                    Integer.valueOf(Rows + 1), Integer.valueOf(Rows * 16)
	                });
	                int sidx = Rows * 16;
	                if(Rows >= chvBuf.length / 16)
	                {
	                    int i;
	                    for(i = 0; i < chvBuf.length % 16; i++)
	                        logPrintbyte(chvBuf[sidx + i]);

	                    // Five-character blank cells match the [xNN] cells that logPrintbyte(byte)
	                    // writes.
	                    for(i = 0; i < 16 - chvBuf.length % 16; i++)
	                        System.out.print("[___]");

	                    System.out.print("\t");
	                    for(i = 0; i < chvBuf.length % 16; i++);
	                } else
	                {
	                    for(int i = 0; i < 16; i++)
	                        logPrintbyte(chvBuf[sidx + i]);

	                    System.out.print("\t");
	                    for(int i = 0; i < 16; i++);
	                }
	                System.out.println();
	            }

	        } else
	        {
	            System.out.printf("Line %03d [%06d]: ", new Object[] {
	                Integer.valueOf(1), Integer.valueOf(0)
	            });
	            for(int i = 0; i < chvBuf.length; i++)
	                logPrintbyte(chvBuf[i]);

	            for(int i = 0; i < 16 - chvBuf.length; i++)
	                System.out.print("[___]");

	            System.out.print("\t");
	            // Masking turns a negative byte into 0 to 255 before %c, because %c rejects a
	            // negative code point; byte -1 prints as the character with code 255.
	            for(int i = 0; i < chvBuf.length; i++)
	                System.out.printf("%c", new Object[] {
	                    Integer.valueOf(chvBuf[i] & 0xFF)
	                });

	        }
	        System.out.println();
	    }
	
	   /**
	    * Same layout as the String version, reading cells straight from the given array; the
	    * header shows the class name [C.
	    */
	   public static void LogCharArray(char[] chArray) {
		   if (debug == false) {
			   return;
		   }

		   int Rows, totalRows;
		   System.out.println("LogPrint(String) " + chArray.getClass().getName() + ", size : " + chArray.length);

		   if (chArray.length >= 16) {
			   totalRows = (chArray.length % 16 != 0) ? chArray.length / 16 + 1 : chArray.length / 16;
			   for (Rows = 0; Rows < totalRows; Rows++) {
				   System.out.printf("Line %03d [%06d]: ", Rows+1, Rows * 16);

				   int sidx = Rows * 16;
				   // Only the last row of a length that is not a multiple of 16 enters this
				   // branch.
				   if (Rows >= chArray.length / 16) {
					 for (int i = 0; i < (chArray.length % 16); i++) {
					   logPrintchar(chArray[sidx + i]);
				   }
				   for (int i = 0; i < (16 - (chArray.length % 16)); i++) {
					   System.out.print("[_____]");
				   }
			   			System.out.print("\t");
			   			for(int i = 0; i < (chArray.length % 16); i++)
			   		System.out.printf("%c", chArray[sidx + i]);

			   		} 	else {
			   			for (int i = 0; i < 16; i++) {
			   				logPrintchar(chArray[sidx + i]);
			   			}
			   			System.out.print("\t");
			   			for (int i = 0; i < 16; i++) {
			   				System.out.printf("%c", chArray[sidx + i]);
			   			}
			   		}

			   		System.out.println();
			   	}

			   } else {
			   	System.out.printf("Line %03d [%06d]: ", 1, 0);
			   	for (int i = 0; i < chArray.length; i++)
			   		logPrintchar(chArray[i]);

			   	for (int i = 0; i < (16 - chArray.length); i++) {
			   		System.out.print("[_____]");
			   	}
			   	;
			   	System.out.print("\t");
			   	for (int i = 0; i < chArray.length; i++)
			   		System.out.printf("%c", chArray[i]);
			   }

			   System.out.println();
			 }
	   
	   /**
	    * Int elements go to logPrintbyte(int), so 10 shows as [ LF] and 65 as [x41]; the header
	    * shows the class name [I.
	    */
	   public static void LogIntArray(int[] chvBuf) {
		   if (debug == false) {
			   return;
		   }

		   int Rows, totalRows;

		   System.out.println("LogPrint(String) "+ chvBuf.getClass().getName()+ ", size : "+ chvBuf.length);

		   if (chvBuf.length >= 16) {
			   totalRows = (chvBuf.length % 16 != 0) ? chvBuf.length / 16 + 1 : chvBuf.length / 16;
			   for (Rows = 0; Rows < totalRows; Rows++) {
				   System.out.printf("Line %03d [%06d]: ", Rows+1,Rows * 16);
				   int sidx = Rows*16;
				   if (Rows >= chvBuf.length / 16) {
					   int i;

					   for (i = 0; i < (chvBuf.length % 16); i++)
						   logPrintbyte(chvBuf[sidx+i]);

					   // Five-character blank cells match cells for values up to 0xFF, but larger
					   // values widen their cell: 0x1234 gives [x1234] and -1 gives [xFFFFFFFF].
					   for (i = 0; i < (16 - (chvBuf.length % 16)); i++)
						   System.out.print("[___]");

					   System.out.print("\t");

					   // The (char) cast keeps the low 16 bits of each int, so 0x10041 prints as
					   // A.
					   for (i = 0; i < (chvBuf.length % 16); i++)
						   System.out.printf("%c", (char)chvBuf[sidx+i]);
				   }	else {
					   int i;
					   for (i = 0; i < 16; i++) {
						   logPrintbyte(chvBuf[sidx + i]);
				   }
					   	System.out.print("\t");
					   for (i = 0; i < 16; i++) {
						   System.out.printf("%c", (char)chvBuf[sidx+i]);
				   }
				   }

				   System.out.println();
				 }

			   	} else {
			   		System.out.printf("Line %03d [%06d]: ", 1, 0);
			   		for (int i = 0; i < chvBuf.length; i++)
			   			logPrintbyte(chvBuf[i]);

			   		for (int i = 0; i < (16 - chvBuf.length); i++)
			   			System.out.print("[___]");

			   		System.out.print("\t");
			   		for (int i = 0; i < chvBuf.length; i++)
			   			System.out.printf("%c", (char)chvBuf[i]);
			   	}

			   	System.out.println();
			   }
	   

	   /**
	    * Encodes msg into bytes and dumps them in the byte-array layout, with cells from
	    * logPrintbyte(byte).
	    */
	   public static void LogByteArray(String msg) {
		   if (debug == false) {
			   return;
		   }

		   // getBytes() with no argument uses the platform default charset.
		   byte chArray[] = msg.getBytes();
		   int Rows, totalRows;

		   // The size shown here is msg.length(), the number of chars in the string.
		   System.out.println((new StringBuilder("LogPrint(String) "))
				   .append(msg.getClass().getName()).append(", size : ")
				   .append(msg.length()).toString());

		   if (msg.length() >= 16) {
			   totalRows = (msg.length() % 16 != 0) ? msg.length() / 16 + 1 : msg.length() / 16;
			   for (Rows = 0; Rows < totalRows; Rows++) {
				   System.out.printf("Line %03d [%06d]: ", Rows+1, Rows * 16);

				   int sidx = Rows * 16;
				   if (Rows >= msg.length() / 16) {
					 for (int i = 0; i < (msg.length() % 16); i++) {
					   logPrintbyte(chArray[sidx + i]);
				   }
				   for (int i = 0; i < (16 - (msg.length() % 16)); i++) {
					   System.out.print("[___]");
				   }
			   			System.out.print("\t");
			   			for(int i = 0; i < (msg.length() % 16); i++)
			   		System.out.printf("%c", chArray[sidx + i] & 0xFF);

			   		} 	else {
			   			for (int i = 0; i < 16; i++) {
			   				logPrintbyte(chArray[sidx + i]);
			   			}
			   			System.out.print("\t");
			   			for (int i = 0; i < 16; i++) {
			   				System.out.printf("%c", chArray[sidx + i] & 0xFF);
			   			}
			   		}

			   		System.out.println();
			   	}

			   } else {
			   	System.out.printf("Line %03d [%06d]: ", 1, 0);
			   	for (int i = 0; i < msg.length(); i++)
			   		logPrintbyte(chArray[i]);

			   	for (int i = 0; i < (16 - msg.length()); i++) {
			   		System.out.print("[___]");
			   	}
			   	;
			   	System.out.print("\t");
			   	for (int i = 0; i < msg.length(); i++)
			   		System.out.printf("%c", chArray[i] & 0xFF);
			   }

			   System.out.println();
			 }
	   
	   
	   public static void LogCharArrayNHEX(char[] chArray) {
		   if (debug == false) {
			   return;
		   }

		   int Rows, totalRows;
		   System.out.println("LogPrint(String) " + chArray.getClass().getName() + ", size : " + chArray.length);

		   if (chArray.length >= 16) {
			   totalRows = (chArray.length % 16 != 0) ? chArray.length / 16 + 1 : chArray.length / 16;

			   for (Rows = 0; Rows < totalRows; Rows++) {
				   System.out.printf("Line %03d [%06d]: ", Rows+1, Rows * 16);
				   int sidx = Rows * 16;

				   // A final partial row prints only its leftover chars, and no blank cells follow
				   // because there is no second column to align.
				   if (Rows >= chArray.length / 16) {
					   for (int i = 0; i < (chArray.length % 16); i++) {
						   System.out.printf("[%c]", chArray[sidx + i]);
				   }
					   }	else {
						   for (int i = 0; i < 16; i++) {
							   System.out.printf("[%c]", chArray[sidx + i]);
						   }
				   }
				   System.out.println();
			   }
				   	} else {
				   		System.out.printf("Line %03d [%06d]: ", 1, 0);

				   		for (int i = 0; i < chArray.length; i++) {
				   			System.out.printf("[%c]", chArray[i]);
				   	}
				   }

				   // Ends the short row, or adds a blank line after a multi-row dump.
				   System.out.println();
				 }
	   
	   /**
	    * This is the byte[] form of LogCharArrayNHEX. Each byte goes to %c as its unsigned value,
	    * 0 to 255.
	    */
	   public static void LogByteArrayNHEX(byte[] chvBuf) {
		   if (debug == false) {
			   return;
		   }

		   int Rows, totalRows;
		   System.out.println((new StringBuilder("LogPrint(String) "))
				   .append(chvBuf.getClass().getName()).append(", size : ")
				   .append(chvBuf.length).toString());
		   // Uses the same 16-per-row split: a 17-byte array prints a full row, then row 2 at
		   // offset 16 with a single cell.
		   if (chvBuf.length >= 16) {
			   totalRows = (chvBuf.length % 16 != 0) ? chvBuf.length / 16 + 1 : chvBuf.length / 16;

			   for (Rows = 0; Rows < totalRows; Rows++) {
				   System.out.printf("Line %03d [%06d]: ", Rows+1, Rows * 16);
				   int sidx = Rows * 16;

				   if (Rows >= chvBuf.length / 16) {
					   for (int i = 0; i < (chvBuf.length % 16); i++) {
						   System.out.printf("[%c]",chvBuf[sidx + i] & 0xFF);
				   }
					   }	else {
						   for (int i = 0; i < 16; i++) {
							   System.out.printf("[%c]", chvBuf[sidx + i] & 0xFF);
						   }
				   }
				   System.out.println();
			   }
				   	} else {
				   		System.out.printf("Line %03d [%06d]: ", 1, 0);

				   		for (int i = 0; i < chvBuf.length; i++) {
				   			System.out.printf("[%c]", chvBuf[i] & 0xFF);
				   	}
				   }

				   System.out.println();
				 }
	   

	   /**
	    * Casts each int to char and prints it in brackets, so 65 prints [A], and 0x10041 also
	    * prints [A] because the cast keeps the low 16 bits.
	    */
	   public static void LogIntArrayNHEX(int[] chvBuf) {
		   if (debug == false) {
			   return;
		   }

		   int Rows, totalRows;
		   System.out.println((new StringBuilder("LogPrint(String) "))
				   .append(chvBuf.getClass().getName()).append(", size : ")
				   .append(chvBuf.length).toString());
		   if (chvBuf.length >= 16) {
			   totalRows = (chvBuf.length % 16 != 0) ? chvBuf.length / 16 + 1 : chvBuf.length / 16;

			   for (Rows = 0; Rows < totalRows; Rows++) {
				   System.out.printf("Line %03d [%06d]: ", Rows+1, Rows * 16);
				   int sidx = Rows * 16;

				   // A final partial row prints only its leftover elements, without padding.
				   if (Rows >= chvBuf.length / 16) {
					   for (int i = 0; i < (chvBuf.length % 16); i++) {
						   System.out.printf("[%c]",(char)chvBuf[sidx + i]);
				   }
					   }	else {
						   for (int i = 0; i < 16; i++) {
							   System.out.printf("[%c]", (char)chvBuf[sidx + i]);
						   }
				   }
				   System.out.println();
			   }
				   	} else {
				   		System.out.printf("Line %03d [%06d]: ", 1, 0);

				   		for (int i = 0; i < chvBuf.length; i++) {
				   			System.out.printf("[%c]", (char)chvBuf[i]);
				   	}
				   }

				   System.out.println();
				 }
	   
	   
	   //HEX _ VALUE
	   public static void logPrintchar(char ch) {
		   // Codes 0 to 32 print as underscore-padded ASCII control names. Any other char prints
		   // as x plus four uppercase hex digits, which every 16-bit char fits, so each cell is
		   // exactly seven characters. Unlike the Log methods, it prints even when the debug flag
		   // is false.
		   if (ch == 0) { /* NULL */
		         System.out.printf("[_NUL_]");
		     } else if (ch == 1) { /* START OF HEADING */
		         System.out.printf("[_SOH_]");
		     } else if (ch == 2) { /* START OF TEXT */
		         System.out.printf("[_STX_]");
		     } else if (ch == 3) { /* END OF TEXT */
		         System.out.printf("[_ETX_]");
		     } else if (ch == 4) { /* END OF TRASMISSION */
		         System.out.printf("[_EOT_]");
		     } else if (ch == 5) { /* ENQUIRY */
		         System.out.printf("[_ENQ_]");
		     } else if (ch == 6) { /* ACKNOWLEDGE */
		         System.out.printf("[_ACK_]");
		     } else if (ch == 7) { /* BELL */
		         System.out.printf("[_BEL_]");
		     } else if (ch == 8) { /* BACKSPACE */
		         System.out.printf("[__BS_]");
		     } else if (ch == 9) { /* HORIZONTAL TAB */
		         System.out.printf("[__HT_]");
		     } else if (ch == 10) { /* LINE FEED */
		         System.out.printf("[__LF_]");
		     } else if (ch == 11) { /* VERTICAL TAB */
		         System.out.printf("[__VT_]");
		     } else if (ch == 12) { /* FORM FEED */
		         System.out.printf("[__FF_]");
		     } else if (ch == 13) { /* CARRIDGE RETURN */
		         System.out.printf("[__CR_]");
		     } else if (ch == 14) { /* SHIFT OUT */
		         System.out.printf("[__SO_]");
		     } else if (ch == 15) { /* SHIFT IN */
		         System.out.printf("[__SI_]");
		     } else if (ch == 16) { /* DATA LINK ESCAPE */
		         System.out.printf("[_DLE_]");
		     } else if (ch == 17) { /* DEVICE CONTROL 1 */
		         System.out.printf("[_DC1_]");
		     } else if (ch == 18) { /* DEVICE CONTROL 2 */
		         System.out.printf("[_DC2_]");
		     } else if (ch == 19) { /* DEVICE CONTROL 3 */
		         System.out.printf("[_DC3_]");
		     } else if (ch == 20) { /* DEVICE CONTROL 4 */
		         System.out.printf("[_DC4_]");
		     } else if (ch == 21) { /* NEGATIVE ACKNOWLEDGE */
		         System.out.printf("[_NAK_]");
		     } else if (ch == 22) { /* SYNCHRONOUS IDLE */
		         System.out.printf("[_SYN_]");
		     } else if (ch == 23) { /* END OF TRANSMISSION BLOCK */
		         System.out.printf("[_ETB_]");
		     } else if (ch == 24) { /* CANCEL */
		         System.out.printf("[_CAN_]");
		     } else if (ch == 25) { /* END OF MEDIUM */
		         System.out.printf("[__EM_]");
		     } else if (ch == 26) { /* SUBSTITUTE */
		         System.out.printf("[_SUB_]");
		     } else if (ch == 27) { /* ESCAPE */
		         System.out.printf("[_ESC_]");
		     } else if (ch == 28) { /* FILE SEPARATOR */
		         System.out.printf("[__FS_]");
		     } else if (ch == 29) { /* GROUP SEPARATOR */
		         System.out.printf("[__GS_]");
		     } else if (ch == 30) { /* RECORD SEPARATOR */
		         System.out.printf("[__RS_]");
		     } else if (ch == 31) { /* UNIT SEPARATOR */
		         System.out.printf("[__US_]");
		     } else if (ch == 32) { /* SPACE BAR */
		         System.out.printf("[_SPB_]");
		     } else {   
		         // 'A' (65) prints [x0041], and the largest char, 0xFFFF, prints [xFFFF].
		         System.out.printf("[x%04X]", (int)ch);
		     }
	   }
	   
	   /**
	    * Formatter treats a negative Byte as unsigned for %x, so -1 prints [xff] and each cell is
	    * five characters. This overload has no control-name table and ignores the debug flag.
	    */
	   public static void logPrintbyte(byte ch) {
		   System.out.printf("[x%02x]",ch);
	   }
	   

	   /**
	    * Codes 0 to 32 get three-character names, with a leading space for two-letter ones, so
	    * each named cell is five characters, such as [NUL] or [ LF]; it ignores the debug flag.
	    */
	   public static void logPrintbyte(int ch) {
		     if (ch == 0) {			 		/* NULL	 */				
		         System.out.printf("[NUL]");
		     } else if (ch == 1) {			/* START OF HEADING */  	
		         System.out.printf("[SOH]");
		     } else if (ch == 2) {			/* START OF TEXT */     
		         System.out.printf("[STX]");	
		     } else if (ch == 3) {			/* END OF TEXT */       
		         System.out.printf("[ETX]");	
		     } else if (ch == 4) {			/* END OF TRASMISSION */
		         System.out.printf("[EOT]");	
		     } else if (ch == 5) {   		/* ENQUIRY */           
		         System.out.printf("[ENQ]");	
		     } else if (ch == 6) {			/* ACKNOWLEDGE */       
		         System.out.printf("[ACK]");	
		     } else if (ch == 7) {			/* BELL */              
		         System.out.printf("[BEL]");	
		     } else if (ch == 8) {			/* BACKSPACE */         
		         System.out.printf("[ BS]");	
		     } else if (ch == 9) {			/* HORIZONTAL TAB */    
		         System.out.printf("[ HT]");	
		     } else if (ch == 10) {			/* LINE FEED */         
		         System.out.printf("[ LF]");	
		     } else if (ch == 11) {			/* VERTICAL TAB */      
		         System.out.printf("[ VT]");	
		     } else if (ch == 12) {			/* FORM FEED */         
		         System.out.printf("[ FF]");	
		     } else if (ch == 13) {			/* CARRIDGE RETURN */   
		         System.out.printf("[ CR]");	
		     } else if (ch == 14) {			/* SHIFT OUT */         
		         System.out.printf("[ SO]");	
		     } else if (ch == 15) {			/* SHIFT IN */          
		         System.out.printf("[ SI]");	
		     } else if (ch == 16) {			/* DATA LINK ESCAPE */  
		         System.out.printf("[DLE]");	
		     } else if (ch == 17) {			/* DEVICE CONTROL 1 */  
		         System.out.printf("[DC1]");	
		     } else if (ch == 18) {			/* DEVICE CONTROL 2 */  
		         System.out.printf("[DC2]");	
		     } else if (ch == 19) {			/* DEVICE CONTROL 3 */  
		         System.out.printf("[DC3]");	
		     } else if (ch == 20) {			/* DEVICE CONTROL 4 */  
		         System.out.printf("[DC4]");	
		     } else if (ch == 21) {			/* NEGATIVE ACKNOWLEDGE */
		         System.out.printf("[NAK]");	
		     } else if (ch == 22) {			/* SYNCHRONOUS IDLE */	
		         System.out.printf("[SYN]");	
		     } else if (ch == 23) {			/* END OF TRANSMISSION BLOCK */
		         System.out.printf("[ETB]");	
		     } else if (ch == 24) {			/* CANCEL */            
		         System.out.printf("[CAN]");	
		     } else if (ch == 25) {			/* END OF MEDIUM */     
		         System.out.printf("[ EM]");	
		     } else if (ch == 26) {			/* SUBSTITUTE */        
		         System.out.printf("[SUB]");	
		     } else if (ch == 27) {			/* ESCAPE */            
		         System.out.printf("[ESC]");	
		     } else if (ch == 28) {			/* FILE SEPARATOR */    
		         System.out.printf("[ FS]");	
		     } else if (ch == 29) {			/* GROUP SEPARATOR */   
		         System.out.printf("[ GS]");	
		     } else if (ch == 30) {			/* RECORD SEPARATOR */  
		         System.out.printf("[ RS]");	
		     } else if (ch == 31) {			/* UNIT SEPARATOR */    
		         System.out.printf("[ US]");	
		     } else if (ch == 32) {			/* SPACE BAR */	       
		         System.out.printf("[SPB]");	
		     } else {		
		         // Other values print as at least two uppercase hex digits: 255 gives [xFF], 256
		         // gives [x100], and a negative int is formatted as unsigned 32-bit.
		         System.out.printf("[x%02X]", ch);
		     }
	   }
	   
	   }
