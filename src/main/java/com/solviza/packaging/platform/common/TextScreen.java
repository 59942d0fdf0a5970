/*
 * Shows a block of centred text lines over a filled background with two soft-key commands, and
 * forwards the chosen command's label to a MessageHandler.
 */
package com.solviza.packaging.platform.common;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import com.solviza.canvas.GameCanvas;

public class TextScreen
    extends GameCanvas
    implements CommandListener
{
  public String[] lines;
  public String leftLabel;
  public String rightLabel;
  public int leftCommandType = Command.OK;
  public int rightCommandType = Command.CANCEL;
  public int textColor;
  public int backgroundColor;
  public Command leftCommand;
  public Command rightCommand;
  public MessageHandler callback;

  public TextScreen(String[] lines, String leftLabel, String rightLabel,
      int leftCommandType,
      int rightCommandType,
      int textColor, int backgroundColor,
      MessageHandler callback)
  {
    this.lines = lines;
    this.leftLabel = leftLabel;
    this.rightLabel = rightLabel;
    this.leftCommandType = leftCommandType;
    this.rightCommandType = rightCommandType;
    this.textColor = textColor;
    this.backgroundColor = backgroundColor;
    this.callback = callback;
  }

  public TextScreen(String[] lines, String leftLabel, String rightLabel,
      int textColor, int backgroundColor,
      MessageHandler callback)
  {
    this(lines, leftLabel, rightLabel,
        Command.OK,
        Command.CANCEL,
        textColor, backgroundColor,
        callback);
  }

  private boolean commandsAdded = false;

  protected void paint(Graphics g)
  {
    if (! commandsAdded)
    {
      commandsAdded = true;
      // The commands are built on the first paint rather than in the constructor, so the labels
      // and types set at that moment are used; the flag keeps them from being added twice.
      addCommand(leftCommand = new Command(leftLabel,
          leftCommandType,
          1));
      addCommand(rightCommand = new Command(rightLabel,
          rightCommandType,
          1));
      setCommandListener(this);
    }

    g.setColor(backgroundColor);
    g.fillRect(0, 0, getWidth(), getHeight());
    
    g.setColor(textColor);
    int h = Font.getDefaultFont().getHeight();
    // Centres the block around mid-screen, lifted by 10 pixels; a height of 320, 5 lines and a
    // font height of 16 give 160 - 2*16 - 10 = 118.
    int y = getHeight() / 2 - ((lines.length / 2) * h) - 10;
    for (int i = 0; i < lines.length; i++)
    {
      // With the BOTTOM anchor, y is the bottom edge of each line, so the first line sits just
      // above it.
      g.drawString(lines[i], getWidth() / 2,
          y, Graphics.BOTTOM + Graphics.HCENTER);
      y += h;
    }
    
  }

  public void commandAction(Command c, Displayable s)
  {
    // Only the label reaches the handler, so two commands with the same label cannot be told
    // apart.
    callback.handle(c.getLabel());
  }
}
