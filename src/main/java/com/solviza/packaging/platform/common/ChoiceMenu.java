package com.solviza.packaging.platform.common;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.solviza.canvas.GameCanvas;

/**
 * Custom-drawn Choice list on a GameCanvas. viewMode 1 shows the items, and viewMode 2 shows an
 * options menu holding the commands that do not fit on the two soft keys. Selection, images and
 * focus are all tracked by item text.
 */
public class ChoiceMenu extends GameCanvas implements Choice
{
  //--------------------------------------------------------------------------
  //   CONSTANTS
  //--------------------------------------------------------------------------

  // Placeholder command; its soft key and option label are shown as "Select".
  public static final Command SELECT_COMMAND = new Command("", Command.SCREEN, 0);

  private final short exclusiveType = 1;
  private final short multipleType = 2;

  /**
   * 1 = item list, 2 = options menu; paint, keyPressed and activateFocused all switch on these two
   * values.
   */
  private short viewMode = 1;

  private int width = 0;
  private int height = 0;

  public static boolean leftHandedKeys = false;
  public static boolean reservedFlag = false;

  public int backgroundColor = 0xFFFFFF;
  public int foregroundColor = 0x000000;

  public int highlightColor = 0x0000DD;
  public int highlightTextColor = 0xFFFFFF;
  public int itemTextColor = 0x000000;

  public int titleBarColor = 0x8899DD;
  public int softKeyBarColor = 0xFFFFFF;

  public int checkOutlineColor = 0x000000;
  /**
   * Copied from titleBarColor once, at construction; assigning titleBarColor later does not change
   * the check fill.
   */
  public int checkFillColor = titleBarColor;

  public int softKeyTextColor = 0x000000;

  private int lineHeight = 0;

  private boolean needsBackgroundFill = false;
  private boolean repaintPending = false;

  //-------------------------------------------------------------------------
  // COMMANDS
  //-------------------------------------------------------------------------
  private Vector commands = null;
  /**
   * Built only while hasOverflowCommands() is true; otherwise the last built labels are kept
   * unchanged.
   */
  private Vector optionLabels = null;
  private CommandListener commandListener = null;

  private Command selectCommand = null;
  private Command backCommand = null;

  //-------------------------------------------------------------------------
  // DATA
  //-------------------------------------------------------------------------
  private int choiceType;
  private String title = "";
  private Vector items = null;
  private Hashtable images = null;
  /**
   * Keyed by item text, so items with equal text share one selection state, just as they share one
   * entry in images.
   */
  private Hashtable selectedItems = null;
  private int focusIndex = 0;
  /**
   * List focus held while the options menu is open; the options "Select" entry toggles this item,
   * and leaving the menu restores it.
   */
  private int savedFocusIndex = 0;

  //--------------------------------------------------------------------------
  //   METHODS
  //--------------------------------------------------------------------------
  public void paint(Graphics g)
  {
    // Fill the screen with the background color.
    if (needsBackgroundFill && !repaintPending)
    {
      g.setColor(backgroundColor);
      g.fillRect(0, 0, getWidth(), getHeight());
      needsBackgroundFill = false;
    }

    // Cleared on every paint, so only the paint right after a key press skips the full-screen
    // fill; needsBackgroundFill stays set for the next paint.
    repaintPending = false;

    int imageShiftWidth = 0;
    int imageShiftHeight = 0;

    // The original choiceType of the menu, restored after the list is drawn.
    int currentType = choiceType;

    // Contains data needed to render the list, options or
    // select command.
    Vector renderHook = null;
    boolean substituteCommand = false;

    if (viewMode == 1)
    {
      // The first menu is used unless we are in options mode
      renderHook = items;
    } else
    {
      // In options mode the type is temporarily implicit so that
      // no check boxes are drawn.
      renderHook = optionLabels;
      // Must be restored after the loop; the soft-key labels below read choiceType again.
      choiceType = Choice.IMPLICIT;

      // In options mode, replace commands with a select implicitly
      // selected if no selection has been made.
      substituteCommand = true;
    }

    g.setFont(Font.getDefaultFont());

    lineHeight = g.getFont().getHeight();

    // Calculate length of item count string with spacing.
    String itemCount = Integer.toString(focusIndex + 1);

    int itemCountWidth = g.getFont().stringWidth(itemCount);
    int itemCountPadding = 2;

    // Total height of the rendered list.
    int listHeight = renderHook.size() * lineHeight;

    // The viewport excludes the title bar and the soft-key bar. With height 320 and lineHeight 16,
    // it is 288. Focus 19 gives scrollHeight 320, so the list shifts up by 32, two rows.
    int viewPortHeight = height - lineHeight * 2;
    int scrollHeight = focusIndex * lineHeight + lineHeight;
    boolean scrollRequired = scrollHeight > viewPortHeight;

    // The 'virtual' distance that the contents of the screen are
    // scrolled for this frame
    int adjustHeight = 0;

    if (scrollRequired)
    {
      adjustHeight = scrollHeight - viewPortHeight;
      g.translate(0, -1 * adjustHeight);
    }

    // Row position for text positioning.
    int adjustY = lineHeight; // Text starts below title bar.
    int softKeyBarY = height - lineHeight;

    // Condensed 'current' y-value.
    int y = adjustY;

    // Move text row down after each text render.
    int rowHeight = lineHeight;

    // Side length of check box graphic
    int checkSide = lineHeight - 4;

    // Side length of check mark inside the check box.
    int checkSideInside = checkSide - 2;

    // Check box outline geometry.
    int outlineX = 0;
    // With lineHeight 16 the outline is 10 wide by 12 high, and the fill inside is 7 by 9 at x 2,
    // y+2.
    int outlineWidth = checkSideInside;
    int outlineHeight = checkSide;

    // Check mark geometry inside the check box.
    int interiorX = outlineX + 2;
    int interiorWidth = outlineWidth - 3;
    int interiorHeight = outlineHeight - 3;

    // Horizontal position of the image, after the check box.
    int horizontalIndent = 0;

    // Distance from left of canvas to left of text.
    int textXOffset = 0;

    // Calculate end of list for clearing previous non-current contents.
    int groupedListPortion = Math.max(items.size() * lineHeight, optionLabels == null ? -1
        : optionLabels.size() * lineHeight);

    g.setColor(backgroundColor);
    g.fillRect(0, adjustY, width, groupedListPortion);

    for (int i = 0; i < renderHook.size(); i++)
    {
      boolean showImage = false;
      boolean isSelected = false;
      imageShiftHeight = 0;
      imageShiftWidth = 0;
      horizontalIndent = 0;
      textXOffset = 0;

      String iText = (String) renderHook.elementAt(i);
      Image iImageObj = (Image) images.get(iText);

      // If renderHook = optionLabels then a select command was
      // replaced by a label.
      if (substituteCommand && currentType == IMPLICIT && commands.elementAt(i) == SELECT_COMMAND)
      {
        iText = "Select";
      }

      if (selectedItems.get(iText) != null)
      {
        isSelected = true;
      }

      if (iImageObj != null)
      {
        showImage = true;
      }

      if (choiceType == Choice.EXCLUSIVE || choiceType == Choice.MULTIPLE)
      {
        // The image starts 3 pixels past the check box. With lineHeight 16 and a 12-wide image,
        // the image sits at x 13 and the text at 10 + 12 + 4 = 26.
        horizontalIndent += checkSideInside + 3;
        textXOffset += checkSideInside;
      }

      if (showImage)
      {
        textXOffset += iImageObj.getWidth() + 4;
      }

      if (choiceType == Choice.EXCLUSIVE || choiceType == Choice.MULTIPLE)
      {
        // Draw outline.
        g.setColor(checkOutlineColor);
        g.drawRect(outlineX, y, outlineWidth, outlineHeight);

        if (isSelected)
        {
          // Draw interior.
          g.setColor(checkFillColor);
          g.fillRect(interiorX, y + 2, interiorWidth, interiorHeight);
        }
      }

      // Only draw image if it exists.
      if (showImage)
      {
        int imageWidth = iImageObj.getWidth();

        // Prevents image overlap if size if larger than lineHeight
        // single list.
        if (imageWidth > lineHeight)
        {
          // Clip wide images to a lineHeight square.
          g.setClip(horizontalIndent, y, lineHeight, lineHeight);
        } else
        {
          // Clip smaller images to a square of their width.
          g.setClip(horizontalIndent, y, imageWidth, imageWidth);
        }

        g.drawImage(iImageObj, horizontalIndent, y, Graphics.TOP | Graphics.LEFT);

        // reset clip
        g.setClip(0, 0, width, listHeight + lineHeight + lineHeight);
      }

      // Advanced before drawing, so the highlight and text below use y - rowHeight as the row top.
      y += rowHeight;

      if (i == focusIndex)
      {
        g.setColor(highlightColor);
        // Starts at textXOffset, which leaves the check box and image outside the highlight.
        g.fillRect(textXOffset, y - rowHeight, width, rowHeight);
        g.setColor(highlightTextColor);
      } else
      {
        g.setColor(itemTextColor);
      }

      g.drawString(iText, textXOffset, y - rowHeight, Graphics.TOP | Graphics.LEFT);
    }

    // After all other drawing operations reset the virtual screen to 0
    if (adjustHeight != 0)
    {
      // Undo the scroll before drawing the title and soft-key bars, which stay fixed in screen
      // coordinates.
      g.translate(0, adjustHeight);
    }

    // Retrieve original choice type to avoid subsequent side-effects.
    choiceType = currentType;

    // Title bar background.
    g.setColor(backgroundColor);
    g.fillRect(0, 0, width, lineHeight);

    // Default options mode title.
    String actualTitle = null;

    if (viewMode == 2)
    {
      actualTitle = "OPTIONS";
    } else
    {
      // Standard list menu or implicit selection select screen.
      actualTitle = title;
    }

    // Draw title / number and line.
    if (actualTitle != null)
    {
      // Draw horizontal bar to left of the title.
      g.setColor(titleBarColor);
      // With width 240, title width 60, item count width 10 and padding 2: the first bar is 88
      // wide, and the second starts at 152 and is 76 wide.
      int firstBarWidth = ((width / 2) - (g.getFont().stringWidth(actualTitle)) / 2) - 2;
      g.fillRect(0, (lineHeight / 2) - 1, firstBarWidth, 4);

      // Draw horizontal bar between the title and the item number
      int secondBarStart = (width / 2) + ((g.getFont().stringWidth(actualTitle) / 2) + 2);
      int secondBarWidth = width - secondBarStart - itemCountWidth - itemCountPadding;
      g.fillRect(secondBarStart, (lineHeight / 2) - 1, secondBarWidth, 4);

      // Draw title
      g.setColor(foregroundColor);
      g.drawString(actualTitle, width / 2, 0, Graphics.TOP | Graphics.HCENTER);
    } else
    {
      // Extend horizontal title/item number bar to left edge if
      // a title is not available.
      g.setColor(titleBarColor);
      // Reached only when the menu was built with a null title, since options mode always uses
      // "OPTIONS".
      g.fillRect(0, lineHeight / 2 - 1, width - (itemCountWidth + itemCountPadding), 17);
    }

    // Draw item count
    g.setColor(foregroundColor);
    g.drawString(itemCount, width - itemCountWidth, 0, Graphics.TOP | Graphics.LEFT);

    // Draw softkey labels
    String cleftLabel = "";
    String crightLabel = "";

    if (viewMode == 1)
    {
      if (selectCommand != null)
      {
        // SELECT_COMMAND has an empty label, so it is shown as "Select".
        boolean commandIsSelect = selectCommand == SELECT_COMMAND;

        if (leftHandedKeys)
        {
          crightLabel = selectCommand.getLabel();

          if (commandIsSelect)
          {
            crightLabel = "Select";
          }
        } else
        {
          cleftLabel = selectCommand.getLabel();

          if (commandIsSelect)
          {
            cleftLabel = "Select";
          }
        }
      }

      if (backCommand != null)
      {
        boolean commandIsSelect = backCommand == SELECT_COMMAND;

        if (leftHandedKeys)
        {
          cleftLabel = backCommand.getLabel();

          if (commandIsSelect)
          {
            cleftLabel = "Select";
          }
        } else
        {
          crightLabel = backCommand.getLabel();

          if (commandIsSelect)
          {
            crightLabel = "Select";
          }
        }
      }

      // Overflow replaces both labels; the only remaining key opens the options menu. Without
      // overflow, MULTIPLE and EXCLUSIVE lists show Toggle or Set in place of the select label.
      if (hasOverflowCommands())
      {
        if (leftHandedKeys)
        {
          cleftLabel = "";
          crightLabel = "Options";
        } else
        {
          cleftLabel = "Options";
          crightLabel = "";
        }
      } else if (!hasOverflowCommands() && choiceType == Choice.MULTIPLE)
      {
        if (leftHandedKeys)
        {
          crightLabel = "Toggle";
        } else
        {
          cleftLabel = "Toggle";
        }
      } else if (!hasOverflowCommands() && choiceType == Choice.EXCLUSIVE)
      {
        if (leftHandedKeys)
        {
          crightLabel = "Set";
        } else
        {
          cleftLabel = "Set";
        }
      }
    } else
    {
      // Options mode.
      // Should never be anything other than Select->Back
      if (!leftHandedKeys)
      {
        cleftLabel = "Select";
        crightLabel = "Back";
      } else
      {
        cleftLabel = "Back";
        crightLabel = "Select";
      }
    }

    g.setColor(softKeyBarColor);
    // Drawn after the list, so rows scrolled into the bottom line are covered.
    g.fillRect(0, softKeyBarY, width, height - softKeyBarY);

    g.setColor(softKeyTextColor);
    g.drawString(cleftLabel, 0, softKeyBarY, Graphics.TOP | Graphics.LEFT);
    g.drawString(crightLabel, width - g.getFont().stringWidth(crightLabel), softKeyBarY,
        Graphics.TOP | Graphics.LEFT);
  }

  public void hideNotify()
  {
  }

  public void showNotify()
  {
    // Forces a full background fill and paints synchronously. Every state change in this class
    // ends here.
    needsBackgroundFill = true;
    this.repaint();
    DisplayBridge.repaintCanvas(this);
    this.serviceRepaints();
  }

  /**
   * Keeps commands ordered by ascending priority. A new command goes before existing ones of equal
   * priority: adding priority 3 to [1, 3] gives [1, new 3, old 3].
   */
  public void addCommand(Command e)
  {
    int commandPriority = e.getPriority();
    int numFrames = commands.size();
    boolean inserted = false;

    if (numFrames == 0)
    {
      // No conflicts. Add the command.
      commands.addElement(e);
    } else
    {
      for (int i = 0; i < numFrames; i++)
      {
        // Insert the command before the first command whose priority
        // value is greater than or equal to its own.
        if (commandPriority <= ((Command) commands.elementAt(i)).getPriority())
        {
          commands.insertElementAt(e, i);
          inserted = true;
          break;
        }
      }

      // Otherwise add it at the end of the list.
      if (!inserted)
      {
        commands.addElement(e);
      }
    }

    updateSoftKeys();

    if (hasOverflowCommands())
    {
      optionLabels = buildOptionLabels();
    }

    showNotify();
  }

  /**
   * Maps commands to soft keys. With overflow, or no commands, both keys are cleared. In the final
   * branch, only reached by a MULTIPLE list with one command, selectCommand keeps its previous
   * value.
   */
  private void updateSoftKeys()
  {
    if (hasOverflowCommands() || commands.size() == 0)
    {
      selectCommand = null;
      backCommand = null;
    } else if (choiceType == Choice.IMPLICIT || choiceType == Choice.EXCLUSIVE)
    {
      Command firstCommand = (Command) commands.elementAt(0);

      if (commands.size() == 1)
      {
        selectCommand = firstCommand;
        backCommand = null;
      } else
      {
        Command secondCommand = (Command) commands.elementAt(1);

        // Explicitly check for Command type first since multiple generic
        // commands might have Command.SCREEN type
        if (firstCommand.getCommandType() == Command.SCREEN)
        {
          selectCommand = firstCommand;
          backCommand = secondCommand;
        } else if (secondCommand.getCommandType() == Command.SCREEN)
        {
          selectCommand = secondCommand;
          backCommand = firstCommand;
        } else
        {
          // We don't know which is the correct mapping so we
          // just take the first one as select.
          selectCommand = firstCommand;
          backCommand = secondCommand;
        }
      }
    } else
    {
      // Default behavior: the first command goes to the back soft key.
      backCommand = (Command) commands.elementAt(0);
    }
  }

  /**
   * IMPLICIT lists fit two commands on the soft keys. MULTIPLE and EXCLUSIVE lists use one key for
   * Toggle or Set, so two commands already overflow.
   */
  private boolean hasOverflowCommands()
  {
    return (commands.size() > 2)
        || (commands.size() == 2 && choiceType == Choice.MULTIPLE)
        || (commands.size() == 2 && choiceType == Choice.EXCLUSIVE);
  }

  /**
   * For MULTIPLE and EXCLUSIVE a leading "Select" is added, so option n maps to commands n - 1
   * (see activateFocused).
   */
  private Vector buildOptionLabels()
  {
    Vector rtnVector = new Vector();
    boolean addSelect = false;

    if (choiceType == MULTIPLE || choiceType == EXCLUSIVE)
    {
      addSelect = true;
      rtnVector.addElement("Select");
    }

    for (int i = 0; i < commands.size(); i++)
    {
      rtnVector.addElement(((Command) commands.elementAt(i)).getLabel());
    }

    return rtnVector;
  }

  public void removeCommand(Command e)
  {
    commands.removeElement(e);
    updateSoftKeys();

    if (hasOverflowCommands())
    {
      optionLabels = buildOptionLabels();
    }

    showNotify();
  }

  public void setCommandListener(CommandListener l)
  {
    commandListener = l;
  }

  public void keyPressed(int keyCode)
  {
    // Device key codes: -1 up, -2 down, -6 left soft key (select), -7 right soft key (back).
    if (leftHandedKeys)
    {
      if (keyCode == -6)
      {
        keyCode = -7;
      } else if (keyCode == -7)
      {
        keyCode = -6;
      }
    }

    Vector labels = null;

    if (viewMode == 2)
    {
      labels = optionLabels;
    } else
    {
      labels = items;
    }

    if (keyCode == -2 && focusIndex < labels.size() - 1)
    {
      // Move down one.
      focusIndex++;
    } else if (keyCode == -1 && focusIndex > 0)
    {
      // Move up one
      focusIndex--;
    } else if (keyCode == -6)
    {
      switch (viewMode)
      {
      case 1:
        if (hasOverflowCommands())
        {
          // Switch to options mode
          viewMode = 2;
          // Focus moves into the options list and is restored when the menu closes.
          savedFocusIndex = focusIndex;
          focusIndex = 0;
        } else
        {
          if (items.size() != 0)
          {
            // Fires only if a select command is mapped; with no listener, the key press does
            // nothing.
            if (choiceType == IMPLICIT && selectCommand != null && commandListener != null)
            {
              commandListener.commandAction(selectCommand, this);
            } else if (choiceType == MULTIPLE || choiceType == EXCLUSIVE)
            {
              // Activate check box.
              if (isSelected(focusIndex))
              {
                // For EXCLUSIVE this false is ignored by setImplicitSelected, so the selected item
                // stays selected.
                setSelectedIndex(focusIndex, false);
              } else
              {
                setSelectedIndex(focusIndex, true);
              }
            }
          }
        }

        break;

      case 2: // Options mode
        activateFocused();
        break;
      }

    } else if (keyCode == -7)
    {
      switch (viewMode)
      {
      case 1:
        if (!hasOverflowCommands())
        {
          // With overflow the back key does nothing in list mode; only the options key reacts.
          if (backCommand != null && commandListener != null)
          {
            commandListener.commandAction(backCommand, this);
          }
        }

        break;

      case 2:
        // Options mode. Restore focusIndex and return to main view.
        viewMode = 1;
        focusIndex = savedFocusIndex;
      }

    }

    // Implicit lists keep the focused item selected.
    if (choiceType == IMPLICIT && viewMode == 1)
    {
      if (items.size() != 0)
      {
        setSelectedIndex(focusIndex, true);
      }
    }

    // State changed. Force full render on next paint.
    repaintPending = true;
    showNotify();
  }

  /**
   * Option 0 of a MULTIPLE or EXCLUSIVE list toggles the saved list item; any other option fires
   * its command. The view then returns to the list even with no listener set.
   */
  private void activateFocused()
  {
    if (choiceType == MULTIPLE || choiceType == EXCLUSIVE)
    {
      if (focusIndex == 0)
      {
        if (isSelected(savedFocusIndex))
        {
          setSelectedIndex(savedFocusIndex, false);
        } else
        {
          setSelectedIndex(savedFocusIndex, true);
        }
      } else
      {
        if (commandListener != null)
        {
          commandListener.commandAction((Command) commands.elementAt(focusIndex - 1), this);
        }
      }
    } else
    {
      if (commandListener != null)
      {
        commandListener.commandAction((Command) commands.elementAt(focusIndex), this);
      }
    }

    // Return to main view.
    viewMode = 1;
    focusIndex = savedFocusIndex;
  }

  public void keyRepeated(int keyCode)
  {
    // Held keys repeat everything, including commands and toggles, not only focus moves.
    keyPressed(keyCode);
  }

  /**
   * @see javax.microedition.lcdui.Choice
   */
  public ChoiceMenu(String title, int choiceType)
  {
    initialize(title, choiceType);
  }

  /**
   * @see javax.microedition.lcdui.Choice
   */
  public ChoiceMenu(String title, int choiceType, String[] stringElements, Image[] imageElements)
  {
    initialize(title, choiceType);

    for (int i = 0; i < stringElements.length; i++)
    {
      Image iImage = null;

      if (imageElements != null && imageElements[i] != null)
      {
        iImage = imageElements[i];
      }

      append(stringElements[i], iImage);
    }
  }

  /**
   * Collections and choiceType must be set before addCommand, which reads both and repaints. Width
   * and height are cached here once for layout.
   */
  private void initialize(String title, int choiceType)
  {
    this.title = title;
    this.choiceType = choiceType;
    items = new Vector();
    commands = new Vector();
    images = new Hashtable();
    selectedItems = new Hashtable();
    width = getWidth();
    height = getHeight();

    if (choiceType == IMPLICIT)
    {
      // Implicit lists only display a 'select' button.
      addCommand(SELECT_COMMAND);
    }
  }

  /**
   * Appends a new String element, with the specified Image part, to the
   * Choice.
   * 
   * @param stringPart
   *          the string part of the new element
   * @param imagePart
   *          the image part of the new element (may be null)
   * @return The new element's assigned index (starting at zero, like
   *         internal arrays).
   */
  public int append(String stringPart, Image imagePart)
  {
    items.addElement(stringPart);

    if (imagePart != null)
    {
      // A later item with the same text replaces this image for both items.
      images.put(stringPart, imagePart);
    }

    // Every append to an IMPLICIT or EXCLUSIVE list moves the selection back to item 0, dropping
    // any earlier choice.
    if (choiceType == IMPLICIT || choiceType == EXCLUSIVE)
    {
      // Reset the selection to the first item.
      setSelectedIndex(0, true);
    }

    return items.size() - 1;
  }

  /**
   * Deletes the element indicated by elementNum.
   */
  public void delete(int elementNum)
  {
    String objectKey = (String) items.elementAt(elementNum);
    items.removeElementAt(elementNum);
    // Image and selection are keyed by text, so any other item with the same text loses them too.
    images.remove(objectKey);
    selectedItems.remove(objectKey);

    // Keep the focus on the list when its last element goes.
    if (viewMode == 1 && focusIndex > 0 && focusIndex >= items.size())
    {
      focusIndex--;
    }
    if (savedFocusIndex > 0 && savedFocusIndex >= items.size())
    {
      savedFocusIndex--;
    }
  }

  /**
   * Gets the element's image part contained in the specified
   * location in the list.
   * 
   * @param elementNum the index of the desired element
   */
  public Image getImage(int elementNum)
  {
    return (Image) images.get(items.elementAt(elementNum));
  }

  /**
   * Get the selection state of all elements in the Choice.
   * 
   * @param selectedArray
   *          an array to receive the results
   * @return the number of selected elements in the Choice
   */
  public int getSelectedFlags(boolean[] selectedArray)
  {
    int rtnInt = 0;

    // An array shorter than the list is left untouched, and 0 is returned.
    if (selectedArray.length >= items.size())
    {
      for (int i = items.size(); i < selectedArray.length; i++)
      {
        selectedArray[i] = false;
      }

      for (int i = 0; i < items.size(); i++)
      {
        selectedArray[i] = selectedItems.containsKey(items.elementAt(i));

        if (selectedArray[i])
        {
          rtnInt++;
        }
      }
    }

    return rtnInt;
  }

  /**
   * @see Choice.getSelectedIndex()
   */
  public int getSelectedIndex()
  {
    int rtnInt = -1;

    // -1 for MULTIPLE lists, empty lists, or when nothing is selected. Equal texts report the
    // first matching index.
    if (items.size() > 0 && choiceType != MULTIPLE)
    {
      for (int i = 0; i < items.size(); i++)
      {
        if (selectedItems.containsKey(items.elementAt(i)))
        {
          rtnInt = i;
          break;
        }
      }
    }

    return rtnInt;
  }

  /**
   * @see Choice.getString(int)
   */
  public String getString(int elementNum)
  {
    return (String) items.elementAt(elementNum);
  }

  /**
   * Inserts an element into the Choice just prior to the element specified.
   * The new element's assigned index will be elementNum.
   * 
   * @see Choice.insert(int, String, Image)
   */
  public void insert(int elementNum, String stringPart, Image imagePart)
  {
    // Indexes outside 0..size() are ignored. Selection and focus are not shifted.
    if (elementNum >= 0 && elementNum <= items.size())
    {
      if (elementNum == 0)
      {
        items.insertElementAt(stringPart, 0);
      } else if (elementNum == items.size())
      {
        items.insertElementAt(stringPart, elementNum);
      } else
      {
        items.insertElementAt(stringPart, elementNum);
      }

      if (imagePart != null)
      {
        images.put(stringPart, imagePart);
      }
    }
  }

  /**
   * @see Choice.isSelected(int)
   */
  public boolean isSelected(int elementNum)
  {
    if (items.size() == 0)
    {
      return false;
    } else
    {
      return selectedItems.containsKey(items.elementAt(elementNum)) ? true : false;
    }
  }

  /**
   * Sets the String and Image elements at the specified
   * index, replacing any previous values.
   * 
   * @param elementNum
   *          the index of the element to be replaced
   * @param stringPart
   *          the string part of the replacement element
   * @param imagePart
   *          the image part of the new element (may be null)
   * @throws IndexOutOfBoundsException
   *           if the index is invalid
   */
  public void set(int elementNum, String stringPart, Image imagePart)
  {
    // Inserts first and then removes the old entry at elementNum + 1. Selection survives only when
    // the text is unchanged; the old image entry is dropped unless it was just replaced under the
    // same text.
    items.insertElementAt(stringPart, elementNum);

    if (imagePart != null)
    {
      images.put(stringPart, imagePart);
    }

    String iDelObj = (String) items.elementAt(elementNum + 1);
    items.removeElementAt(elementNum + 1);
    if (imagePart == null || !iDelObj.equals(stringPart))
    {
      images.remove(iDelObj);
    }
    if (!iDelObj.equals(stringPart))
    {
      selectedItems.remove(iDelObj);
    }
  }

  /**
   * @see Choice.setSelectedFlags(boolean[])
   */
  public void setSelectedFlags(boolean[] selectedArray)
  {
    int arraySize = items.size();

    if (arraySize > 0)
    {
      switch (choiceType)
      {
      case Choice.MULTIPLE:

        for (int i = 0; i < arraySize; i++)
        {
          setSelectedIndex(i, selectedArray[i]);
        }

        break;

      // Single-selection types select the first true flag, or item 0 when none is set.
      // selectedArray needs at least size() entries.
      default:

        int selectedIndex = 0;

        for (int i = 0; i < arraySize; i++)
        {
          if (selectedArray[i])
          {
            selectedIndex = i;
            break;
          }
        }

        if (selectedIndex == 0)
        {
          setSelectedIndex(0, true);
        } else
        {
          setSelectedIndex(selectedIndex, true);
        }

        break;
      }
    }
  }

  /**
   * @see Choice.setSelectedIndex(int,boolean)
   */
  public void setSelectedIndex(int elementNum, boolean selected)
  {
    int arraySize = items.size();

    // Out-of-range indexes are ignored without an exception.
    if ((elementNum >= 0) && (elementNum <= (arraySize - 1)))
    {
      switch (choiceType)
      {
      case Choice.EXCLUSIVE:
        setExclusiveSelected(elementNum, selected);
        break;

      case Choice.MULTIPLE:
        setMultipleSelected(elementNum, selected);
        break;

      case Choice.IMPLICIT:
        setImplicitSelected(elementNum, selected);
        break;
      }
    }
  }

  private void setMultipleSelected(int elementNum, boolean selected)
  {
    if (selected)
    {
      selectIndex(elementNum);
    } else
    {
      deselectIndex(elementNum);
    }
  }

  private void setExclusiveSelected(int elementNum, boolean selected)
  {
    // Exclusive selection behaves like implicit selection.
    setImplicitSelected(elementNum, selected);
  }

  private void setImplicitSelected(int elementNum, boolean selected)
  {
    // A deselect request is ignored, so IMPLICIT and EXCLUSIVE lists keep exactly one item
    // selected once any is.
    if (selected)
    {
      // Only one item may be selected at a time.
      selectedItems.clear();
      selectIndex(elementNum);
    }
  }

  private void selectIndex(int elementNum)
  {
    // Only the key's presence matters; the value is a placeholder object.
    selectedItems.put(items.elementAt(elementNum), new Object());
  }

  private void deselectIndex(int elementNum)
  {
    selectedItems.remove(items.elementAt(elementNum));
  }

  /**
   * Returns the number of elements in the Choice.
   */
  public int size()
  {
    return items.size();
  }

  public void deleteAll()
  {
    // Deletes from the end, so every index stays valid and the focus clamp in delete steps down
    // once per removal.
    for (int i = items.size() - 1; i >= 0; i--)
    {
      delete(i);
    }
  }

  public int getFitPolicy()
  {
    return Choice.TEXT_WRAP_DEFAULT;
  }

  public Font getFont(int elementNum)
  {
    return Font.getDefaultFont();
  }

  public void setFitPolicy(int fitPolicy)
  {
    // Nothing to do... this feature is not implemented.
  }

  public void setFont(int elementNum, Font font)
  {
    // Nothing to do... this feature is not implemented.
  }

}
