/*
 * Turns single-finger touch and key input into per-frame press, release, drag and hold flags, pans
 * the camera with inertia, and turns taps into unit selection and unit orders. It also draws the
 * sidebar, the order description panel and the buttons used for those choices. The code expects
 * update to run before updateCommands in each frame: update derives pressed, justPressed,
 * released, dragged and holdTime by comparing against wasPressed, and updateCommands consumes them
 * and only then copies pressed into wasPressed. Selection lives in each unit's selected flag, with
 * selectedCount maintained alongside it. Orders go out as a CommandBatch filled with the selected
 * local-team combat units. The scratch Rects and Paints are shared, so one drawing helper can
 * overwrite values another helper has just set.
 */
package com.prideto.rts.minimap;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;

import com.prideto.rts.R;
import com.prideto.rts.engine.PacketHandler;
import com.prideto.rts.engine.CommandBatch;
import com.prideto.rts.engine.Entity;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.InputState;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.engine.localization.Localization;
import com.prideto.rts.engine.graphics.GamePaint;
import com.prideto.rts.engine.graphics.Sprite;
import com.prideto.rts.network.DataReader;
import com.prideto.rts.network.NetOutputStream;
import com.prideto.rts.pool.ShadowRenderer;
import com.prideto.rts.effects.Particle;
import com.prideto.rts.effects.ParticleType;
import com.prideto.rts.effects.Quality;
import com.prideto.rts.sound.Sounds;
import com.prideto.rts.spatial.CombatUnit;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.spatial.UnitType;
import com.prideto.rts.spatial.actions.Action;
import com.prideto.rts.spatial.actions.ActionType;

import java.io.IOException;
import java.util.ArrayList;

public final class SelectionOverlay extends PacketHandler {
   public boolean active = false;
   /**
    * Seconds-like time accumulated from dt while the first pointer stays down. Values above 20
    * turn a tap into a hold, which selects by area. It resets when the pointer lifts or when a
    * second finger lands.
    */
   float holdTime = 0.0F;
   float touchX = 0.0F;
   float touchY = 0.0F;
   /**
    * Counts down in updateCommands and is set to 80 on every placement tap. A second tap confirms
    * the placement only while this is still nonzero.
    */
   public float cooldown;
   /**
    * Position of the placement tap as touch divided by zoom, with no camera offset. The camera is
    * added back every frame, so the preview stays under the same screen spot while the view pans.
    */
   public float placeX;
   public float placeY;
   /**
    * Placement tap from the previous placement tap, compared against the current one to detect a
    * confirming second tap.
    */
   public float prevPlaceX;
   public float prevPlaceY;
   int touchId = 0;
   /**
    * Pressed state of the previous frame. The edge flags released and justPressed are computed
    * against it.
    */
   boolean wasPressed = false;
   boolean pressed = false;
   /**
    * Set in updateCommands when a press or release lies inside the right-hand sidebar. update
    * clears it each frame.
    */
   public boolean touchInPanel;
   boolean mouseOnMap;
   /**
    * Counter kept beside the units' selected flags by the select and deselect helpers;
    * getSelectedCount returns it without recounting.
    */
   public int selectedCount;
   public Unit lastTarget;
   /**
    * Grows by dt each frame and restarts at a single-unit select. A repeat tap on lastTarget while
    * it is below 40 selects similar units.
    */
   public float targetTimer;
   /**
    * True when the current press began on the minimap, meaning toMapPoint returned a point. Such
    * presses never become drags, and holding them moves the camera.
    */
   boolean overTerrainPoint = false;
   /**
    * True when the press began off the minimap and right of minimapWidthLimit. Dragging such a
    * press scrolls the action panel instead of the camera.
    */
   boolean edgeScroll = false;
   float pressStartX = 0.0F;
   float pressStartY = 0.0F;
   /**
    * Touch position of the previous frame while dragging, so each frame pans by only that frame's
    * movement.
    */
   float lastX = 0.0F;
   float lastY = 0.0F;
   /**
    * Fling velocity that keeps moving the camera after the finger lifts. update clamps it and
    * slows it each frame.
    */
   float velocityX = 0.0F;
   float velocityY = 0.0F;
   boolean dragged = false;
   /**
    * True for exactly one frame after a release. Handlers set it back to false once they use a
    * tap, so later buttons in the same frame ignore that tap.
    */
   boolean released = false;
   boolean justPressed = false;
   /**
    * Targeted order waiting for a tap on the map, such as reclaim, repair, rally, ground target or
    * building placement. Null means taps select units.
    */
   public Action currentOrder;
   /**
    * True once the first tap has put a building preview on the map. The yes/no buttons appear only
    * from then on.
    */
   public boolean placingBuilding;
   /**
    * While nonzero, update reports no press at all. It is set to 5 after a building is placed,
    * which swallows the input that follows.
    */
   public float zoomSpeed = 0.0F;
   /**
    * Set to 1 whenever units are selected. update reduces it each frame and feeds 3 times it into
    * game.zoomScale.
    */
   public float cameraZoom = 0.0F;
   Sprite noButton = null;
   Sprite yesButton = null;
   Sprite addButton = null;
   Sprite subtractButton = null;
   Sprite metalBackground = null;
   Paint iconPaint;
   GamePaint textPaint;
   GamePaint boldTextPaint;
   GamePaint alertPaint;
   Paint priceTextPaint;
   Paint panelFillPaint;
   Paint panelShadowPaint;
   Paint panelBorderPaint;
   public Paint moneyPaint;
   public Paint buttonTextPaint;
   public Paint headingPaint;
   public Paint subheadingPaint;
   public Paint hintPaint;
   public Paint shadowPaint;
   public Paint linePaint;
   ActionPanel panel;
   public MessageLog miniPanel;
   String demoText;
   public Unit builder;
   Sprite touchIndicator = null;
   /**
    * Filled by wrapText and read by drawLines; each call to wrapText replaces the whole list.
    */
   ArrayList wrappedLines = new ArrayList();
   Rect textBounds = new Rect();
   Rect panelBounds = new Rect();
   Rect hitRect = new Rect();
   Rect buttonRect = new Rect();
   Rect frameRect = new Rect();
   Paint shapePaint = new Paint();
   Paint tmpPaint = new Paint();
   /**
    * Read by loadResources, drawFrame and drawResourceBar to pick colours and frame style. The
    * paints take their colour only at load time.
    */
   public boolean demoMode = false;
   Rect measureRect = new Rect();

   public void showNotice(String message) {
      // Forwards to the action panel, which owns the message display.
      this.panel.showMessage(message);
   }

   public void resetTouch() {
      // Clears the one-frame tap flags so nothing else in this frame acts on the current touch.
      // wasPressed is kept, so the next update recomputes pressed from the real touch state.
      this.released = false;
      this.justPressed = false;
      this.pressed = false;
   }

   /**
    * Must run before any drawing, because it creates the panel, the message log, every sprite and
    * every paint used below. Order matters: subheadingPaint and hintPaint copy headingPaint,
    * boldTextPaint copies textPaint and alertPaint copies boldTextPaint, each through set() before
    * being changed.
    */
   public void loadResources(Context context) {
      Game game = Game.getInstance();
      this.demoText = Localization.getString("gui.notAvailableInDemoText");
      this.panel = new ActionPanel(game, this);
      this.miniPanel = new MessageLog(game, this);
      this.noButton = game.renderer.loadSprite(R.drawable.button_no);
      this.yesButton = game.renderer.loadSprite(R.drawable.button_yes);
      this.iconPaint = new Paint();
      this.iconPaint.setFilterBitmap(true);
      this.addButton = game.renderer.loadSprite(R.drawable.button_add);
      this.subtractButton = game.renderer.loadSprite(R.drawable.button_subtract);
      this.metalBackground = game.renderer.loadSprite(R.drawable.metal_dark, false);
      this.touchIndicator = game.renderer.loadSprite(R.drawable.touch_indicator, false);
      this.linePaint = new Paint();
      this.moneyPaint = new GamePaint();
      this.moneyPaint.setARGB(255, 0, 240, 0);
      this.moneyPaint.setAntiAlias(true);
      this.moneyPaint.setSubpixelText(true);
      this.moneyPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, 1));
      game.scalePaint(this.moneyPaint, 20.0F);
      this.buttonTextPaint = new GamePaint();
      // demoMode is read only here, so changing it after loading leaves the text colours as they
      // were.
      if (this.demoMode) {
         this.buttonTextPaint.setARGB(255, 240, 240, 240);
      } else {
         this.buttonTextPaint.setARGB(255, 30, 240, 30);
      }

      this.buttonTextPaint.setTextAlign(Align.CENTER);
      this.buttonTextPaint.setSubpixelText(true);
      this.buttonTextPaint.setAntiAlias(true);
      game.scalePaint(this.buttonTextPaint, 16.0F);
      GamePaint.applyShadow(this.buttonTextPaint);
      this.headingPaint = new GamePaint();
      if (this.demoMode) {
         this.headingPaint.setARGB(255, 240, 240, 240);
      } else {
         this.headingPaint.setARGB(255, 30, 240, 30);
      }

      this.headingPaint.setTextAlign(Align.CENTER);
      this.headingPaint.setSubpixelText(true);
      this.headingPaint.setAntiAlias(true);
      game.scalePaint(this.headingPaint, 22.0F);
      GamePaint.applyShadow(this.headingPaint);
      this.shadowPaint = new GamePaint();
      this.shadowPaint.setARGB(150, 20, 20, 20);
      GamePaint.applyShadow(this.shadowPaint);
      this.subheadingPaint = new GamePaint();
      this.subheadingPaint.set(this.headingPaint);
      game.scalePaint(this.subheadingPaint, 18.0F);
      this.subheadingPaint.setTextAlign(Align.CENTER);
      GamePaint.applyShadow(this.subheadingPaint);
      this.hintPaint = new GamePaint();
      this.hintPaint.set(this.headingPaint);
      game.scalePaint(this.hintPaint, 14.0F);
      this.hintPaint.setARGB(125, 230, 230, 230);
      this.hintPaint.setTextAlign(Align.CENTER);
      GamePaint.applyShadow(this.hintPaint);
      this.textPaint = new GamePaint();
      this.textPaint.setColor(-16777216);
      this.textPaint.setTextAlign(Align.CENTER);
      this.textPaint.setAntiAlias(true);
      this.textPaint.setSubpixelText(true);
      this.textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, 0));
      game.scalePaint(this.textPaint, 16.0F);
      this.boldTextPaint = new GamePaint();
      this.boldTextPaint.set(this.textPaint);
      this.boldTextPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, 1));
      this.alertPaint = new GamePaint();
      this.alertPaint.set(this.boldTextPaint);
      this.alertPaint.setColor(Color.rgb(232, 63, 80));
      this.priceTextPaint = new GamePaint();
      this.priceTextPaint.setColor(-16777216);
      this.priceTextPaint.setTextAlign(Align.CENTER);
      this.priceTextPaint.setAntiAlias(true);
      this.priceTextPaint.setSubpixelText(true);
      this.priceTextPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, 0));
      game.scalePaint(this.priceTextPaint, 20.0F);
      this.panelFillPaint = new GamePaint();
      this.panelFillPaint.setColor(-1);
      this.panelFillPaint.setAlpha(210);
      this.panelShadowPaint = new GamePaint();
      this.panelShadowPaint.setColor(-16777216);
      this.panelShadowPaint.setAlpha(210);
      this.panelBorderPaint = new GamePaint();
      this.panelBorderPaint.setColor(-7829368);
      this.panelBorderPaint.setAlpha(240);
      this.panelBorderPaint.setStyle(Style.STROKE);
      this.panelBorderPaint.setStrokeWidth(1.0F);
      game.scalePaint(this.buttonTextPaint, 12.0F);
      this.buttonTextPaint.setAntiAlias(true);
   }

   /**
    * Measures a fixed sample of capitals, lower case, digits and tall symbols so every line gets
    * the same height whatever it contains. Adds 4 pixels of spacing. Overwrites measureRect.
    */
   public int getLineHeight(Paint paint) {
      String sizeTestText = "abcABC123!|";
      paint.getTextBounds(sizeTestText, 0, sizeTestText.length(), this.measureRect);
      return this.measureRect.height() + 4;
   }

   /**
    * Splits text into lines that fit bounds.width() minus 5 and stores them in wrappedLines. It
    * then sets bounds.bottom to the total height. Breaking is always measured with textPaint,
    * while the height uses the paint passed in.
    */
   public void wrapText(String text, Rect bounds, Paint paint) {
      this.wrappedLines.clear();

      int lineLength;
      for (int pos = 0; pos < text.length(); pos += lineLength) {
         // breakText gives how many characters from pos fit the width. A zero result ends the
         // loop, so an impossibly narrow rect cannot spin forever.
         int charsCount = this.textPaint.breakText(text, pos, text.length(), true, bounds.width() - 5, null);
         if (charsCount == 0) {
            break;
         }

         // break at an explicit newline, else at the last space that fits
         int lastClrf = text.indexOf("\n", pos + 1);
         // The search starts at pos + 1 so the newline that began this segment is not picked
         // again, which would give a zero-length line. The newline stays at the start of the next
         // segment and is stripped below.
         if (lastClrf != -1 && lastClrf < pos + charsCount) {
            lineLength = lastClrf - pos;
         } else if (pos + charsCount < text.length()) {
            // Example with about 10 characters fitting, on "hello world again". The first chunk
            // "hello worl" breaks at its space, giving "hello". The next gives " world". The
            // remainder fits whole as " again". Leading spaces stay on the line.
            lineLength = text.substring(pos, pos + charsCount).lastIndexOf(" ");
            // No space, or only a leading one, falls back to a hard cut at the measured width so
            // each pass advances.
            if (lineLength == -1 || lineLength == 0) {
               lineLength = charsCount;
            }
         } else {
            lineLength = charsCount;
         }

         String line = text.substring(pos, pos + lineLength).replaceAll("(\\n)", "");
         this.wrappedLines.add(line);
      }

      // Example: three lines with a line height of 20 set bounds.bottom to top + 60. Empty text
      // leaves bottom equal to top.
      bounds.bottom = bounds.top + this.wrappedLines.size() * this.getLineHeight(paint);
   }

   /**
    * Joins the lines with newlines so drawText can split them again and give the first line its
    * own paint. The trailing newline yields no extra line, because String.split drops trailing
    * empty strings.
    */
   public void drawLines(ArrayList lines, Rect bounds, Paint firstLinePaint, Paint restLinePaint) {
      String s = "";

      for (String line : (ArrayList<String>) lines) {
         s = new StringBuilder(String.valueOf(s)).append(line).append("\n").toString();
      }

      this.drawText(s, bounds, firstLinePaint, restLinePaint);
   }

   /**
    * Draws each line centred on bounds.centerX. Baselines are spaced by the line height of the
    * paint in use. Example: with a height of 20, line index 2 sits at top + 10 + 40.
    */
   public void drawText(String text, Rect bounds, Paint leftPaint, Paint rightPaint) {
      Game game = Game.getInstance();
      String[] lines = text.split("\n");
      int i = 0;

      for (String line : lines) {
         Paint paint;
         if (i == 0) {
            paint = leftPaint;
         } else {
            paint = rightPaint;
         }

         game.renderer.drawText(line, bounds.centerX(), bounds.top + this.getLineHeight(paint) / 2 + this.getLineHeight(paint) * i, paint);
         ++i;
      }

   }

   /**
    * Draws a description box for an action, with the cost and add/subtract buttons when a unit is
    * given. An add tap queues the action for the selection, and a subtract tap queues it as a
    * cancel. Returns true only when a unit is given, the action has a cost and a tap lands outside
    * the box without hitting either button. A null description draws nothing and returns false.
    */
   public boolean handleOrderPanel(Action action, boolean isLandscape, Unit unit, boolean highlightRed) {
      Game game = Game.getInstance();
      String message = action.getDescription();
      if (message != null) {
         boolean locked = false;
         // A locked action shows the demo text instead of its description and hides the cost and
         // both buttons.
         if (ActionPanel.isLocked(action)) {
            locked = true;
            message = this.demoText;
         }

         this.textBounds.left = 20;
         this.textBounds.right = (int) (game.screenWidth - game.sidebarWidth - 20);
         // In landscape the text sits 40 pixels above the bottom bar; otherwise it starts 60
         // pixels from the top.
         this.textBounds.top = isLandscape ? (int) (game.bottomBarY - 40.0F) : 60;
         this.textBounds.bottom = this.textBounds.top;
         this.wrapText(message, this.textBounds, this.textPaint);
         this.panelBounds.set(this.textBounds);
         // The box reaches 20 pixels above and 15 below the wrapped text, plus 35 × uiScale more
         // for the cost row when a unit is given.
         this.panelBounds.top -= 20;
         this.panelBounds.bottom += 15;
         if (unit != null) {
            this.panelBounds.bottom = (int) (this.panelBounds.bottom + 35.0F * game.uiScale);
         }

         game.renderer.drawRect(this.panelBounds, this.panelBorderPaint);
         game.renderer.drawRect(this.panelBounds, this.panelFillPaint);
         GamePaint messagePaint = this.boldTextPaint;
         if (highlightRed) {
            messagePaint = this.alertPaint;
         }

         this.drawLines(this.wrappedLines, this.textBounds, messagePaint, this.textPaint);
         if (unit != null) {
            int cost = action.getQuantity(unit, true);
            if (cost != -1) {
               if (!locked) {
                  String costText = "" + cost;
                  game.renderer.drawText(costText, this.panelBounds.centerX(), this.panelBounds.bottom - 15.0F * game.uiScale, this.priceTextPaint);
               }

               boolean addClick = false;
               boolean subClick = false;
               if (!locked) {
                  // Example with uiScale 2: scale is 1 and icons are 50 pixels. Add spans
                  // centerX-90 to centerX-40 and subtract spans centerX+40 to centerX+90, both
                  // topped at bottom-60.
                  float scale = game.uiScale * 0.5F;
                  int iconSize = (int) (50.0F * scale);
                  int addX = (int) (this.panelBounds.centerX() - iconSize - 40.0F * scale);
                  int addY = (int) (this.panelBounds.bottom - 60.0F * scale);
                  this.buttonRect.set(addX, addY, addX + iconSize, addY + iconSize);
                  game.renderer.drawSprite(this.addButton, this.buttonRect.left, this.buttonRect.top, this.iconPaint, 0.0F, scale);
                  // Clearing released consumes the tap, so the subtract check and the outside-tap
                  // test below do not also react to it.
                  if (this.released && !this.dragged && this.buttonRect.contains((int) this.touchX, (int) this.touchY)) {
                     this.released = false;
                     addClick = true;
                  }

                  int subX = (int) (this.panelBounds.centerX() + 40.0F * scale);
                  int subY = (int) (this.panelBounds.bottom - 60.0F * scale);
                  this.buttonRect.set(subX, subY, subX + iconSize, subY + iconSize);
                  game.renderer.drawSprite(this.subtractButton, this.buttonRect.left, this.buttonRect.top, this.iconPaint, 0.0F, scale);
                  if (this.released && !this.dragged && this.buttonRect.contains((int) this.touchX, (int) this.touchY)) {
                     this.released = false;
                     subClick = true;
                  }
               }

               if (addClick) {
                  if (action.usesSupply() && game.localTeam.getUsedSupply() >= game.localTeam.getSupplyCap()) {
                     this.panel.showMessage(this.panel.supplyLimitMessage);
                  }

                  game.sounds.playSound(Sounds.clickSound, 0.8F);
                  CommandBatch batch = game.commandBatches.createBatch(game.localTeam);
                  this.addSelectedUnits(batch);
                  batch.setAction(action.getId());
               }

               if (subClick) {
                  game.sounds.playSound(Sounds.clickSound, 0.5F);
                  CommandBatch batch = game.commandBatches.createBatch(game.localTeam);
                  this.addSelectedUnits(batch);
                  batch.isCancel = true;
                  batch.setAction(action.getId());
               }

               // a tap outside the panel closes it
               if (!addClick && !subClick && this.released && !this.dragged && !this.panelBounds.contains((int) this.touchX, (int) this.touchY)) {
                  return true;
               }
            }
         }
      }

      return false;
   }

   /**
    * Draws a 1-pixel outline around bounds. In demo mode it draws a second outline, in a lighter
    * colour, 1 pixel inside each edge.
    */
   public void drawFrame(Rect bounds, int color) {
      Game game = Game.getInstance();
      this.shapePaint.reset();
      this.shapePaint.setColor(color);
      this.shapePaint.setColor(Color.argb(255, 0, 0, 0));
      this.shapePaint.setStyle(Style.STROKE);
      this.shapePaint.setStrokeWidth(1.0F);
      game.renderer.drawRect(bounds, this.shapePaint);
      if (this.demoMode) {
         this.shapePaint.setColor(Color.argb(255, 116, 136, 160));
         this.shapePaint.setStrokeWidth(1);
         this.frameRect.set(bounds);
         this.frameRect.bottom--;
         this.frameRect.top++;
         this.frameRect.left++;
         this.frameRect.right--;
         game.renderer.drawRect(this.frameRect, this.shapePaint);
      }

   }

   /**
    * Fills the rect with bgColor, outlines it and centres the label in it. Leaves hitRect set to
    * that rect.
    */
   public void drawLabelBox(int x, int y, int width, int height, String label, int bgColor, Paint paint) {
      Game game = Game.getInstance();
      this.hitRect.set(x, y, x + width, y + height);
      this.shapePaint.reset();
      this.shapePaint.setColor(bgColor);
      game.renderer.drawRect(this.hitRect, this.shapePaint);
      this.drawFrame(this.hitRect, bgColor);
      this.drawCenteredText(x, y, width, height, label, bgColor, paint);
   }

   /**
    * The baseline is centerY minus half of ascent plus descent. Because ascent is negative, ascent
    * -15 and descent 5 give a baseline of centerY + 5, so the glyphs span centerY-10 to
    * centerY+10. The bounds measurement overwrites buttonRect.
    */
   public void drawCenteredText(int x, int y, int width, int height, String text, int bgColor, Paint paint) {
      Game game = Game.getInstance();
      this.hitRect.set(x, y, x + width, y + height);
      this.shapePaint.reset();
      paint.getTextBounds(text, 0, text.length(), this.buttonRect);
      game.renderer.drawText(text, this.hitRect.centerX(), this.hitRect.centerY() - (paint.ascent() + paint.descent()) / 2.0F, paint);
   }

   /**
    * Same as drawButtonColored with a translucent grey background.
    */
   public boolean drawButton(int x, int y, int width, int height, String text, Pointer pointer, boolean heldTap) {
      return this.drawButtonColored(x, y, width, height, text, pointer, heldTap, Color.argb(140, 100, 100, 100));
   }

   public boolean drawButtonColored(int x, int y, int width, int height, String text, Pointer pointer, boolean heldTap, int color) {
      return this.drawButtonWithPaint(x, y, width, height, text, pointer, heldTap, color, this.buttonTextPaint);
   }

   /**
    * Draws the button first, then reports whether the current touch state counts as a click on it.
    */
   public boolean drawButtonWithPaint(int x, int y, int width, int height, String text, Pointer pointer, boolean heldTap, int color, Paint paint) {
      this.drawLabelBox(x, y, width, height, text, color, paint);
      return this.isButtonClicked(x, y, width, height, pointer, heldTap);
   }

   /**
    * True on the release frame when the last touch point lies inside the rect. With heldTap it is
    * also true on every frame while pressed inside. Unlike drawConfirmButton, it neither checks
    * dragged nor clears released.
    */
   public boolean isButtonClicked(int x, int y, int width, int height, Pointer pointer, boolean heldTap) {
      this.hitRect.set(x, y, x + width, y + height);
      return (heldTap && this.pressed || this.released) && this.hitRect.contains((int) this.touchX, (int) this.touchY);
   }

   /**
    * True only on the single frame a press starts inside the rect.
    */
   public boolean isButtonHeld(int x, int y, int width, int height, Pointer pointer) {
      this.hitRect.set(x, y, x + width, y + height);
      return this.justPressed && this.hitRect.contains((int) this.touchX, (int) this.touchY);
   }

   /**
    * Runs the camera physics and turns the first pointer's state into this frame's flags.
    * updateCommands later acts on these flags and stores wasPressed.
    */
   public void update(float dt) {
      Game game = Game.getInstance();
      this.zoomSpeed = MathUtil.countDown(this.zoomSpeed, dt);
      this.cameraZoom = MathUtil.countDown(this.cameraZoom, 0.1F * dt);
      // cameraZoom is passed through countDown at one tenth of dt, and zoomScale follows it at
      // three times its value.
      game.zoomScale = 3.0F * this.cameraZoom;
      this.velocityX = MathUtil.clamp(this.velocityX, 30.0F);
      this.velocityY = MathUtil.clamp(this.velocityY, 30.0F);
      // The velocity is split into speed and angle, only the speed goes through countDown, and the
      // vector is rebuilt at the same angle. angleTo's result is treated as degrees, hence
      // toRadians.
      float speed = MathUtil.distance(0.0F, 0.0F, this.velocityX, this.velocityY);
      float direction = MathUtil.angleTo(0.0F, 0.0F, this.velocityX, this.velocityY);
      float newSpeed = MathUtil.countDown(speed, dt);
      this.velocityX = (float) (newSpeed * Math.cos(Math.toRadians(direction)));
      this.velocityY = (float) (newSpeed * Math.sin(Math.toRadians(direction)));
      // The fling applies only while no finger is down, so a new touch stops the glide at once.
      if (!this.pressed) {
         float friction = 60.0F * dt;
         float camXSpeed = MathUtil.friction(friction, this.velocityX);
         float camYSpeed = MathUtil.friction(friction, this.velocityY);
         game.cameraX += camXSpeed * dt;
         game.cameraY += camYSpeed * dt;
      }

      this.touchInPanel = false;
      // No press is reported on devices without touch or while zoomSpeed is nonzero.
      this.pressed = game.hasTouch() && game.touchDown[0] && this.zoomSpeed == 0.0F;
      // A second finger cancels the gesture outright. Because wasPressed is also cleared, lifting
      // afterwards produces no release and no tap.
      if (game.hasTouch() && game.getTouchCount() > 1) {
         this.pressed = false;
         this.wasPressed = false;
         this.dragged = false;
         this.holdTime = 0.0F;
      }

      this.released = false;
      if (!this.pressed && this.wasPressed) {
         this.released = true;
      }

      this.justPressed = false;
      if (this.pressed && !this.wasPressed) {
         this.justPressed = true;
      }

      if (this.pressed) {
         this.holdTime += dt;
         this.touchX = game.getTouchX(0);
         this.touchY = game.getTouchY(0);
         this.touchId = game.getTouchId(0);
         this.mouseOnMap = this.touchX < game.screenWidth - game.sidebarWidth;
         // Start of a press: record the origin, and decide once whether it began on the minimap or
         // over the sidebar scroll area.
         if (!this.wasPressed) {
            this.dragged = false;
            this.pressStartX = this.touchX;
            this.pressStartY = this.touchY;
            this.lastX = this.touchX;
            this.lastY = this.touchY;
            this.overTerrainPoint = game.minimap.toMapPoint(this.touchX, this.touchY) != null;
            this.edgeScroll = false;
            if (!this.overTerrainPoint) {
               this.edgeScroll = this.touchX > game.minimapWidthLimit;
            }
         }

         this.wasPressed = true;
      }

      // Drag detection applies only during the first 20 of holdTime and never to presses that
      // began on the minimap. Example: uiScale 1.5 gives a 30-pixel threshold, compared as squared
      // distance against 900.
      if (this.pressed && this.holdTime < 20.0F) {
         float distance = MathUtil.distanceSq(this.pressStartX, this.pressStartY, this.touchX, this.touchY);
         if (!this.overTerrainPoint) {
            float disSq = 20.0F * game.uiScale;
            if (!this.dragged && distance > disSq * disSq) {
               this.dragged = true;
               // Resetting lastX and lastY here makes the first drag frame pan by zero instead of
               // jumping by the whole threshold distance.
               this.lastX = this.touchX;
               this.lastY = this.touchY;
            }
         }
      }

      // Keys act only when the input allows them. Each pair of codes moves the camera 12 units per
      // unit of dt in one direction.
      if (game.input.keysEnabled) {
         if (game.hasCameraKeys()) {
            if (game.isKeyRangeDown(21, 29)) {
               game.cameraX -= 12.0F * dt;
            }

            if (game.isKeyRangeDown(22, 32)) {
               game.cameraX += 12.0F * dt;
            }

            if (game.isKeyRangeDown(19, 51)) {
               game.cameraY -= 12.0F * dt;
            }

            if (game.isKeyRangeDown(20, 47)) {
               game.cameraY += 12.0F * dt;
            }
         }

         if (game.isKeyDown(62)) {
            this.clearSelection();
         }
      }

      if (this.dragged) {
         if (this.edgeScroll) {
            // dragging on the sidebar scrolls the panel
            this.panel.scrollY = this.lastY - this.touchY;
         } else if ((!game.input.rightClickDrag || this.touchId != 1) && !this.isAltDown(game)) {
            InputState input = game.input;
            float velX;
            float velY;
            // The dt check avoids dividing by zero. Example: a 10-pixel move at sensitivity 1 and
            // zoom 2 gives 5 world units. At dt 0.05 that is a velocity of 100, above 50, so 70 is
            // stored as the fling.
            if (dt != 0.0F) {
               velX = (this.lastX - this.touchX) * input.sensitivity / game.zoom / dt;
               velY = (this.lastY - this.touchY) * input.sensitivity / game.zoom / dt;
            } else {
               velY = 0.0F;
               velX = 0.0F;
            }

            if (MathUtil.distance(0.0F, 0.0F, velX, velY) > 50.0F) {
               this.velocityX = velX * 0.7F;
               this.velocityY = velY * 0.7F;
            }

            // Multiplying by 2 and dt undoes the division by dt, so the camera moves twice the
            // world distance of the finger: 10 units in the example.
            game.cameraX += velX * 2.0F * dt;
            game.cameraY += velY * 2.0F * dt;
         }

         // Updated after the scroll branch too, so panel scrollY receives the movement of this
         // frame only.
         this.lastX = this.touchX;
         this.lastY = this.touchY;
      }
   }

   /**
    * All three modifier checks report false when keys are disabled, so touch-only play never sees
    * Shift, Ctrl or Alt.
    */
   public boolean isShiftDown(Game game) {
      if (!game.input.keysEnabled) {
         return false;
      } else {
         return game.isKeyRangeDown(59, 60);
      }
   }

   public boolean isCtrlDown(Game game) {
      if (!game.input.keysEnabled) {
         return false;
      } else {
         return game.isKeyRangeDown(113, 114);
      }
   }

   public boolean isAltDown(Game game) {
      if (!game.input.keysEnabled) {
         return false;
      } else {
         return game.isKeyRangeDown(57, 58);
      }
   }

   /**
    * Numbers 0 to 9 are valid. 0 checks code 7 and n checks code n + 7, so 3 checks 10. Numbers of
    * 10 or more throw.
    */
   public boolean isControlGroupDown(Game game, int number) {
      if (number >= 10) {
         throw new RuntimeException("number:" + number + " too high");
      } else {
         return number == 0 ? game.isKeyDown(7) : game.isKeyDown(number - 1 + 8);
      }
   }

   /**
    * Paints the right-hand sidebar over the full screen height with a black outline. It then draws
    * the local team's credits with a "$" prefix, ending 6 pixels left of minimapWidthLimit on a
    * translucent backdrop. The credits are skipped when there is no local team.
    */
   public void drawResourceBar(float dt) {
      Game game = Game.getInstance();
      this.hitRect.set((int) (game.screenWidth - game.sidebarWidth), 0, (int) game.screenWidth, (int) game.screenHeight);
      if (this.demoMode) {
         this.shapePaint.reset();
         this.shapePaint.setColor(Color.argb(255, 33, 40, 52));
         this.shapePaint.setStyle(Style.FILL);
         game.renderer.drawRect(this.hitRect, this.shapePaint);
      } else {
         game.renderer.drawSprite(this.metalBackground, this.hitRect, null);
      }

      this.shapePaint.reset();
      this.shapePaint.setColor(Color.argb(255, 0, 0, 0));
      this.shapePaint.setStyle(Style.STROKE);
      game.renderer.drawRect(this.hitRect, this.shapePaint);
      if (game.localTeam != null) {
         String moneyText = "$" + String.valueOf(game.localTeam.credits);
         this.shapePaint.reset();
         this.shapePaint.setColor(Color.argb(100, 0, 0, 0));
         this.shapePaint.setStyle(Style.FILL_AND_STROKE);
         game.renderer.drawTextWithBackground(moneyText, game.minimapWidthLimit - this.moneyPaint.measureText(moneyText) - 6.0F, 0.0F, this.moneyPaint, this.shapePaint, 6.0F);
      }

   }

   /**
    * Draws the yes or the no icon in the bottom-left corner and reports a tap on it. It does not
    * clear released; callers do that. Example with uiScale 1: scale 0.6, icons 60 pixels, yes at x
    * 6 to 66, no at 72 to 132, both with their top at screenHeight - 66.
    */
   public boolean drawConfirmButton(boolean isYes) {
      Game game = Game.getInstance();
      float scale = game.uiScale * 0.6F;
      int iconSize = (int) (100.0F * scale);
      int leftEdge = (int) (10.0F * scale);
      int yPos = (int) game.screenHeight - (int) (10.0F * scale) - iconSize;
      if (isYes) {
         this.buttonRect.set(leftEdge, yPos, leftEdge + iconSize, iconSize + yPos);
         game.renderer.drawSprite(this.yesButton, this.buttonRect.left, this.buttonRect.top, this.iconPaint, 0.0F, scale);
      } else {
         this.buttonRect.set((int) (10.0F * scale) + leftEdge + iconSize, yPos, leftEdge + (int) (10.0F * scale) + iconSize + iconSize, iconSize + yPos);
         game.renderer.drawSprite(this.noButton, this.buttonRect.left, this.buttonRect.top, this.iconPaint, 0.0F, scale);
      }

      return this.released && !this.dragged && this.buttonRect.contains((int) this.touchX, (int) this.touchY);
   }

   /**
    * Runs after update in each frame. It resolves the touch to a world point, advances the action
    * panel, runs any pending targeted order, then handles taps and holds as selection or move
    * orders. It draws the hold circle and touch markers and finally stores pressed into wasPressed
    * for the next frame's edge detection.
    */
   public void updateCommands(float dt) {
      Game game = Game.getInstance();
      Point pick = game.minimap.toMapPoint(this.touchX, this.touchY);
      float worldX;
      float worldY;
      // A point on the minimap maps straight to a map position; anywhere else, the screen position
      // is divided by zoom and offset by the camera.
      if (pick != null) {
         worldX = pick.x;
         worldY = pick.y;
      } else {
         worldX = game.cameraX + this.touchX / game.zoom;
         worldY = this.touchY / game.zoom + game.cameraY;
      }

      this.cooldown = MathUtil.countDown(this.cooldown, dt);
      this.hitRect.set((int) (game.screenWidth - game.sidebarWidth), 0, (int) game.screenWidth, (int) game.screenHeight);
      if ((this.released || this.pressed)
              && this.hitRect.contains((int) this.touchX, (int) this.touchY)) {
         this.touchInPanel = true;
      }

      this.panel.update(dt);
      this.panel.updateLayout(dt);
      this.targetTimer += dt;
      // While paused the panel still updates and lays out, but its orders, selection, movement and
      // scroll are frozen.
      if (!game.state.paused) {
         boolean changed = this.panel.updateOrders(dt);
         this.panel.applyOrders(dt, changed);
         if (game.input.showGhosts) {
            this.panel.updateSelection(dt);
         }

         this.panel.updateMovement(dt);
         this.panel.updateScroll(dt);
      }

      if (this.currentOrder != null) {
         Unit target;
         // The reclaim, repair, rally and ground branches share one pattern. The No button is
         // tested before the map tap, so tapping No cancels instead of targeting what lies behind
         // it. A map tap ends the order even when no unit is under it.
         if (this.currentOrder.getActionType() == ActionType.reclaimTarget) {
            this.handleOrderPanel(this.currentOrder, false, null, false);
            if (this.drawConfirmButton(false)) {
               this.currentOrder = null;
               this.released = false;
            } else if (this.released && !this.dragged) {
               target = this.findUnitAt(worldX, worldY);
               if (target != null) {
                  this.showReclaimEffect(target);
               }

               this.released = false;
               this.currentOrder = null;
            }
         } else if (this.currentOrder.getActionType() == ActionType.repairTarget) {
            this.handleOrderPanel(this.currentOrder, false, null, false);
            if (this.drawConfirmButton(false)) {
               this.currentOrder = null;
               this.released = false;
            } else if (this.released && !this.dragged) {
               target = this.findUnitAt(worldX, worldY);
               if (target != null) {
                  this.showRepairEffect(target);
               }

               this.released = false;
               this.currentOrder = null;
            }
         } else if (this.currentOrder.getActionType() == ActionType.setRally) {
            this.handleOrderPanel(this.currentOrder, false, null, false);
            if (this.drawConfirmButton(false)) {
               this.currentOrder = null;
               this.released = false;
            } else if (this.released && !this.dragged) {
               this.showRallyEffect(worldX, worldY);
               this.currentOrder = null;
               this.released = false;
            }
         } else if (this.currentOrder.getActionType() == ActionType.targetGround) {
            this.handleOrderPanel(this.currentOrder, false, null, false);
            if (this.drawConfirmButton(false)) {
               this.currentOrder = null;
               this.released = false;
            } else if (this.released && !this.dragged && pick == null) {
               this.showTargetGroundEffect(this.currentOrder, worldX, worldY);
               this.currentOrder = null;
               this.released = false;
            }
         } else if (this.currentOrder.getUnit() != null && this.currentOrder.getActionType() == ActionType.placeBuilding) {
            target = this.panel.getHoveredUnit();
            boolean canPlace;
            if (target != null) {
               // Placement is possible only with a hovered unit from the panel that can afford the
               // order, and only when the order is not locked. Otherwise the description is drawn
               // in the alert colour.
               canPlace = this.currentOrder.canAfford(target, true) && !ActionPanel.isLocked(this.currentOrder);
            } else {
               canPlace = false;
            }

            this.handleOrderPanel(this.currentOrder, false, null, !canPlace);
            float placeWorldX = this.touchX / game.zoom;
            float placeWorldY = this.touchY / game.zoom;
            boolean confirmPlace = false;
            boolean cancelPlace = false;
            // The yes/no buttons are tested before the repositioning tap below and clear released,
            // so tapping a button never moves the preview.
            if (this.placingBuilding) {
               if (canPlace && this.drawConfirmButton(true)) {
                  this.released = false;
                  confirmPlace = true;
               }

               if (this.drawConfirmButton(false)) {
                  this.released = false;
                  cancelPlace = true;
               }
            }

            if (this.released && !this.dragged) {
               this.placingBuilding = true;
               this.placeX = placeWorldX;
               this.placeY = placeWorldY;
            }

            UnitType unitType = this.currentOrder.getUnit();
            if (this.placingBuilding) {
               // A fresh preview unit is built every frame from the order's unit type. Its
               // position is read from the minimap's pixelX and pixelY after setPoint, moved to a
               // free tile for grid-snapping types and then offset by 10 on both axes.
               CombatUnit previewBuilding = (CombatUnit) Unit.create(unitType);
               previewBuilding.previewing = true;
               game.minimap.setPoint(this.placeX + game.cameraX, this.placeY + game.cameraY);
               previewBuilding.posX = game.minimap.pixelX;
               previewBuilding.posY = game.minimap.pixelY;
               if (unitType.usesGridSnap()) {
                  Point freeTile = TileFinder.findFreeTile((int) previewBuilding.posX, (int) previewBuilding.posY, 4);
                  if (freeTile != null) {
                     previewBuilding.posX = freeTile.x;
                     previewBuilding.posY = freeTile.y;
                  }
               }

               previewBuilding.posX += 10.0F;
               previewBuilding.posY += 10.0F;
               // builder must be set before a placeBuilding order reaches this point, as its team
               // is read here.
               previewBuilding.setTeam(this.builder.team);
               boolean buildableTerrain = previewBuilding.placeable = previewBuilding.canPlaceHere();
               if (canPlace) {
                  previewBuilding.draw(0.0F);
               }

               // a second tap on the same spot confirms the placement
               if (this.released && !this.dragged) {
                  float placeTileX = previewBuilding.posX;
                  float placeTileY = previewBuilding.posY;
                  game.minimap.setPoint(this.prevPlaceX + game.cameraX, this.prevPlaceY + game.cameraY);
                  int previewTileX = game.minimap.pixelX;
                  int previewTileY = game.minimap.pixelY;
                  if (Math.abs(previewTileX + 10 - placeTileX) < 15.0F && Math.abs(previewTileY + 10 - placeTileY) < 15.0F && this.cooldown != 0.0F) {
                     this.released = false;
                     confirmPlace = true;
                  }

                  this.cooldown = 80.0F;
                  this.prevPlaceX = placeWorldX;
                  this.prevPlaceY = placeWorldY;
               }

               // On unbuildable terrain only an error sound plays and the order stays open. On
               // success the build is sent at the preview position and the order and selection are
               // cleared. zoomSpeed 5 then blocks presses until it counts back to zero.
               if (confirmPlace && canPlace) {
                  if (!buildableTerrain) {
                     game.sounds.playSound(Sounds.interfaceErrorSound, 0.8F);
                  } else {
                     float tileX = previewBuilding.posX;
                     float tileY = previewBuilding.posY;
                     CommandBatch batch = game.commandBatches.createBatch(game.localTeam);
                     this.addSelectedUnits(batch);
                     batch.setBuild(tileX, tileY, unitType);
                     this.currentOrder = null;
                     this.placingBuilding = false;
                     this.builder = null;
                     this.zoomSpeed = 5.0F;
                     game.minimap.clear();
                     this.clearSelection();
                  }
               }

               if (cancelPlace) {
                  this.currentOrder = null;
                  this.placingBuilding = false;
                  this.builder = null;
                  game.minimap.clear();
               }
            }
         }
      }

      boolean targetClicked = false;
      // Taps and holds here act only when the gesture never became a drag.
      if (!this.dragged) {
         // Holding on the minimap moves the camera there. When the selection holds one of our
         // workers, a short hold does not, so its release can send a move to the minimap point.
         if (this.pressed && pick != null && this.overTerrainPoint && (this.getSelectedCount() == 0 || !this.hasSelectedWorker() || this.holdTime > 20.0F)) {
            game.moveCameraTo(worldX, worldY);
            targetClicked = true;
         }

         // A release over the main view or the minimap with no pending order: a long hold on the
         // main view selects by area, and a short one selects a unit or moves.
         if ((this.mouseOnMap || pick != null) && !targetClicked && this.currentOrder == null && this.released) {
            if (this.holdTime > 20.0F) {
               if (pick == null) {
                  // The radius is in screen pixels converted to world units. Example: holdTime 50
                  // gives 90 pixels, 45 world units at zoom 2. It caps at 280 pixels from holdTime
                  // 155.6 on.
                  float radius = Math.min(this.holdTime * 1.8F, 280.0F) / game.zoom;
                  this.clearSelection();
                  this.selectUnitsInArea(worldX, worldY, radius);
                  this.onShow();
               }
            } else {
               Unit selectTarget = null;
               if (pick == null) {
                  selectTarget = this.findUnitAt(worldX, worldY);
               }

               // An empty tap moves the selection only when it holds one of our workers.
               if (selectTarget == null) {
                  if (this.hasSelectedWorker()) {
                     this.showMoveEffect(worldX, worldY, pick);
                  }
               } else if (!this.handleUnitSelect(selectTarget)) {
                  // Tapping the same unit again within 40 units of timer selects every similar
                  // unit. Holding Shift or Ctrl turns that second tap into an ordinary
                  // select.
                  if (this.lastTarget == selectTarget && this.targetTimer < 40.0F && !this.isShiftDown(game) && !this.isCtrlDown(game)) {
                     this.clearSelection();
                     this.selectSimilarUnits(selectTarget);
                  } else {
                     if (!this.isShiftDown(game) && !this.isCtrlDown(game)) {
                        this.clearSelection();
                     }

                     // With Ctrl held, the tap toggles this unit in the existing selection
                     // instead of replacing it.
                     this.setUnitSelected(selectTarget, this.isCtrlDown(game));
                     this.lastTarget = selectTarget;
                     this.targetTimer = 0.0F;
                  }
               }
            }
         }
      }

      // While a hold is building on the main view, draws a translucent disc and outline whose
      // radius follows the same formula as the area select, in screen pixels.
      if (this.currentOrder == null && this.pressed && !this.dragged && !this.overTerrainPoint && !this.touchInPanel) {
         this.linePaint.setStyle(Style.FILL);
         this.linePaint.setStrokeWidth(1.0F);
         if (this.holdTime > 20.0F) {
            float radius = Math.min(this.holdTime * 1.8F, 280.0F);
            this.linePaint.setARGB(100, 0, 255, 0);
            game.renderer.drawCircle(this.touchX, this.touchY, radius, this.linePaint);
            this.linePaint.setStyle(Style.STROKE);
            this.linePaint.setStrokeWidth(1.0F);
            this.linePaint.setARGB(200, 0, 255, 0);
            game.renderer.drawCircle(this.touchX, this.touchY, radius, this.linePaint);
         }
      }

      this.miniPanel.draw(dt);
      this.panel.animate(dt);
      // Each active pointer gets a marker scaled by 0.7 about its own position; save and restore
      // keep that scale from reaching later drawing.
      if (game.showTouchIndicators && game.hasTouch() && game.getTouchCount() > 0) {
         Paint indicatorPaint = new Paint();
         indicatorPaint.setAlpha(100);

         for (int i = 0; i < game.getTouchCount(); ++i) {
            game.renderer.save();
            game.renderer.scale(0.7F, 0.7F, game.getTouchX(i), game.getTouchY(i));
            game.renderer.drawSprite(this.touchIndicator, game.getTouchX(i), game.getTouchY(i), indicatorPaint);
            game.renderer.restore();
         }
      }

      // holdTime and dragged persist across frames only while a finger stays down.
      if (!this.pressed) {
         this.holdTime = 0.0F;
         this.dragged = false;
      }

      this.wasPressed = this.pressed;
      game.endFrame();
   }

   public boolean handleUnitSelect(Unit unit) {
      Game game = Game.getInstance();
      boolean handled;
      // Precedence matters here. An enemy with a movable selection becomes an attack target. A
      // damaged or unfinished ally becomes a repair target only when every selected combat unit
      // is ours and already targeting it. Our own assistable unit is guarded. Any other team's
      // unit replaces the selection. Returning false leaves selection to the caller.
      if (game.localTeam.isEnemy(unit.team) && this.hasMovableSelection()) {
         this.showAttackEffect(unit);
         handled = true;
      } else {
         // The repair path needs an allied unit that is either below full health or not fully
         // built, and a nonempty selection.
         if (game.localTeam.isAlliedWith(unit.team) && (unit.health < unit.maxHealth || unit.buildProgress < 1.0F) && this.getSelectedCount() != 0) {
            boolean allTargeting = true;

            for (Entity e : (Iterable<Entity>) Entity.all) {
               if (e instanceof CombatUnit) {
                  CombatUnit otherSelectedUnit = (CombatUnit) e;
                  if (otherSelectedUnit.selected && (!this.isOwnedByPlayer(otherSelectedUnit) || !otherSelectedUnit.isTargeting(unit))) {
                     allTargeting = false;
                     break;
                  }
               }
            }

            if (allTargeting) {
               this.showRepairEffect(unit);
               return true;
            }
         }

         // Reached for an ally that did not qualify for repair, or for an enemy when no selected
         // unit can move. Such an enemy lands in the second branch and becomes the sole selection.
         if (unit.team == game.localTeam && unit.canAssist() && this.canAssistTarget(unit)) {
            this.showGuardEffect(unit);
            handled = true;
         } else if (unit.team != game.localTeam) {
            this.clearSelection();
            this.selectUnit(unit);
            handled = true;
         } else {
            handled = false;
         }
      }
      return handled;
   }

   /**
    * Adds only units that are both CombatUnits and ours, so a selected enemy unit never receives
    * an order.
    */
   void addSelectedUnits(CommandBatch batch) {
      Game.getInstance();

      for (Entity e : (Iterable<Entity>) Entity.all) {
         if (e instanceof CombatUnit) {
            CombatUnit cu = (CombatUnit) e;
            if (cu.selected && this.isOwnedByPlayer(cu)) {
               batch.addUnit(cu);
            }
         }
      }

   }

   /**
    * Also skips selected units that lack the action or cannot afford it, so a ground-target order
    * reaches only the units able to perform it.
    */
   void addSelectedUnitsWithOrder(CommandBatch batch, String actionId) {
      Game.getInstance();

      for (Entity e : (Iterable<Entity>) Entity.all) {
         if (e instanceof CombatUnit) {
            CombatUnit cu = (CombatUnit) e;
            if (cu.selected && this.isOwnedByPlayer(cu)) {
               Action action = cu.findAction(actionId);
               if (action != null && action.canAfford(cu, true)) {
                  batch.addUnit(cu);
               }
            }
         }
      }

   }

   /**
    * Sends a move order, plays the move sound and drops a fading marker at the world point. When
    * the tap hit the minimap, a second marker pinned to the screen appears at the matching minimap
    * spot.
    */
   public void showMoveEffect(float x, float y, Point pick) {
      Game game = Game.getInstance();
      CommandBatch batch = game.commandBatches.createBatch(game.localTeam);
      this.addSelectedUnits(batch);
      batch.setMove(x, y);
      game.sounds.playSound(Sounds.moveSound, 0.2F);
      Particle p = game.effects.spawnParticle(x, y, 0.0F, ParticleType.custom, true, Quality.critical);
      // spawnParticle may return null, so the marker is configured only when one was created.
      // Markers use frame 8 for move, ground and rally, 9 for attack, 10 for repair, 11 for guard
      // and 12 for reclaim.
      if (p != null) {
         p.frameIndex = 8;
         p.life = 25.0F;
         // maxLife is copied from life so the fade starts from full.
         p.maxLife = p.life;
         p.fadingOut = true;
         p.maxAlpha = 2.0F;
      }

      if (pick != null) {
         Point screenPoint = game.minimap.toMinimapPoint(pick.x, pick.y);
         Particle p2 = game.effects.spawnParticle(screenPoint.x, screenPoint.y, 0.0F, ParticleType.custom, true, Quality.critical);
         if (p2 != null) {
            p2.fixedToScreen = true;
            p2.frameIndex = 8;
            p2.life = 25.0F;
            p2.maxLife = p2.life;
            p2.fadingOut = true;
            p2.maxAlpha = 2.0F;
         }
      }

   }

   /**
    * Sends a ground-target order at the point to the capable units only and marks the spot.
    */
   public void showTargetGroundEffect(Action action, float x, float y) {
      Game game = Game.getInstance();
      PointF point = new PointF(x, y);
      CommandBatch batch = game.commandBatches.createBatch(game.localTeam);
      this.addSelectedUnitsWithOrder(batch, action.getId());
      batch.setActionTarget(action.getId(), point, null);
      game.sounds.playSound(Sounds.moveSound, 0.2F);
      Particle p = game.effects.spawnParticle(x, y, 0.0F, ParticleType.custom, true, Quality.critical);
      if (p != null) {
         p.frameIndex = 8;
         p.life = 25.0F;
         p.maxLife = p.life;
         p.fadingOut = true;
         p.maxAlpha = 2.0F;
      }

   }

   /**
    * Sends a reclaim order for the unit and marks it at its drawn height using posZ.
    */
   public void showReclaimEffect(Unit victim) {
      Game game = Game.getInstance();
      CommandBatch batch = game.commandBatches.createBatch(game.localTeam);
      this.addSelectedUnits(batch);
      batch.setReclaimTarget(victim);
      game.sounds.playSound(Sounds.moveSound, 0.2F);
      Particle p = game.effects.spawnParticle(victim.posX, victim.posY, victim.posZ, ParticleType.custom, true, Quality.critical);
      if (p != null) {
         p.frameIndex = 12;
         p.life = 25.0F;
         p.maxLife = p.life;
         p.fadingOut = true;
         p.maxAlpha = 2.0F;
      }

   }

   /**
    * Sets the rally point of the selected units and marks the spot.
    */
   public void showRallyEffect(float x, float y) {
      Game game = Game.getInstance();
      CommandBatch batch = game.commandBatches.createBatch(game.localTeam);
      this.addSelectedUnits(batch);
      batch.setRallyPoint(new PointF(x, y));
      game.sounds.playSound(Sounds.moveSound, 0.2F);
      Particle p = game.effects.spawnParticle(x, y, 0.0F, ParticleType.custom, true, Quality.critical);
      if (p != null) {
         p.frameIndex = 8;
         p.life = 25.0F;
         p.maxLife = p.life;
         p.fadingOut = true;
         p.maxAlpha = 2.0F;
      }

   }

   /**
    * Attack, repair and guard all play the attack sound, while move, ground, reclaim and rally
    * play the move sound.
    */
   public void showAttackEffect(Unit victim) {
      Game game = Game.getInstance();
      CommandBatch batch = game.commandBatches.createBatch(game.localTeam);
      this.addSelectedUnits(batch);
      batch.setAttackTarget(victim);
      game.sounds.playSound(Sounds.attackSound, 0.2F);
      Particle p = game.effects.spawnParticle(victim.posX, victim.posY, victim.posZ, ParticleType.custom, true, Quality.critical);
      if (p != null) {
         p.frameIndex = 9;
         p.life = 25.0F;
         p.maxLife = p.life;
         p.fadingOut = true;
         p.maxAlpha = 2.0F;
      }

   }

   public void showRepairEffect(Unit victim) {
      Game game = Game.getInstance();
      CommandBatch batch = game.commandBatches.createBatch(game.localTeam);
      this.addSelectedUnits(batch);
      batch.setRepairTarget(victim);
      game.sounds.playSound(Sounds.attackSound, 0.2F);
      Particle p = game.effects.spawnParticle(victim.posX, victim.posY, victim.posZ, ParticleType.custom, true, Quality.critical);
      if (p != null) {
         p.frameIndex = 10;
         p.life = 25.0F;
         p.maxLife = p.life;
         p.fadingOut = true;
         p.maxAlpha = 2.0F;
      }

   }

   public void showGuardEffect(Unit victim) {
      Game game = Game.getInstance();
      CommandBatch batch = game.commandBatches.createBatch(game.localTeam);
      this.addSelectedUnits(batch);
      batch.setGuardTarget(victim);
      game.sounds.playSound(Sounds.attackSound, 0.2F);
      Particle p = game.effects.spawnParticle(victim.posX, victim.posY, victim.posZ, ParticleType.custom, true, Quality.critical);
      if (p != null) {
         p.frameIndex = 11;
         p.life = 25.0F;
         p.maxLife = p.life;
         p.fadingOut = true;
         p.maxAlpha = 2.0F;
      }

   }

   /**
    * Returns the nearest live, uncarried unit whose radius plus 10 screen pixels contains the
    * point. Distance is taken to posY - posZ so raised units are hit where they are drawn.
    * Example: zoom 2 adds 5, so a radius of 12 hits within 17, which is 289 squared.
    */
   public Unit findUnitAt(float x, float y) {
      Unit returnUnit = null;
      Game game = Game.getInstance();
      float distErrorAmount = 10.0F / game.zoom;
      float closestUnitDist = -1.0F;

      for (Unit unit : (Iterable<Unit>) Unit.allUnits) {
         if (!unit.removed && unit.carrier == null) {
            float dist = MathUtil.distanceSq(x, y, unit.posX, unit.posY - unit.posZ);
            float radius = unit.radius + distErrorAmount;
            if (dist < radius * radius && (returnUnit == null || dist < closestUnitDist)) {
               closestUnitDist = dist;
               returnUnit = unit;
            }
         }
      }

      // units of other teams can only be picked when targetable
      if (returnUnit != null
              && returnUnit.team != game.localTeam
              && !returnUnit.canBeTargeted()) {
         returnUnit = null;
      }

      return returnUnit;
   }

   /**
    * Marks every live, uncarried local-team unit within range, measured to its drawn position. It
    * counts every match without checking the current flag, so the caller clears the selection
    * first. Unlike selectSimilarUnits, it does not consult isSelectable.
    */
   public void selectUnitsInArea(float centerX, float centerY, float selectRange) {
      Game game = Game.getInstance();

      for (Entity e : (Iterable<Entity>) Entity.all) {
         if (e instanceof Unit) {
            Unit unit = (Unit) e;
            if (!unit.removed && unit.carrier == null && unit.team == game.localTeam && MathUtil.distanceSq(centerX, centerY, unit.posX, unit.posY - unit.posZ) < selectRange * selectRange) {
               unit.selected = true;
               ++this.selectedCount;
               this.cameraZoom = 1.0F;
            }
         }
      }

   }

   /**
    * Selects every selectable unit of the tapped unit's team that isSameGroup matches. Clearing
    * lastTarget makes the next tap on that unit an ordinary select again.
    */
   public void selectSimilarUnits(Unit selectedUnit) {
      this.lastTarget = null;

      for (Entity e : (Iterable<Entity>) Entity.all) {
         if (e instanceof Unit) {
            Unit unit = (Unit) e;
            if (!unit.removed && unit.carrier == null && unit.team == selectedUnit.team && unit.isSelectable() && ShadowRenderer.isSameGroup(unit, selectedUnit)) {
               unit.selected = true;
               ++this.selectedCount;
               this.cameraZoom = 1.0F;
            }
         }
      }

   }

   /**
    * Clears the flag on every unit, zeroes the counter and breaks any double-tap chain.
    */
   public void clearSelection() {
      this.lastTarget = null;

      for (Entity e : (Iterable<Entity>) Entity.all) {
         if (e instanceof Unit) {
            ((Unit) e).selected = false;
         }
      }

      this.selectedCount = 0;
   }

   /**
    * Increments without checking the flag; the counter matches the flagged units only when the
    * unit was unselected before.
    */
   public void selectUnit(Unit unit) {
      unit.selected = true;
      ++this.selectedCount;
      this.cameraZoom = 1.0F;
   }

   /**
    * With append the unit toggles, and the counter moves up or down to match. Without append it is
    * selected outright.
    */
   public void setUnitSelected(Unit unit, boolean append) {
      if (!append) {
         this.selectUnit(unit);
      } else {
         unit.selected = !unit.selected;
         if (unit.selected) {
            ++this.selectedCount;
            this.cameraZoom = 1.0F;
         } else {
            --this.selectedCount;
         }
      }

   }

   public void deselectUnit(Unit unit) {
      if (unit.selected) {
         unit.selected = false;
         --this.selectedCount;
      }

   }

   /**
    * Exits early when the counter is zero. Otherwise it looks for any selected local combat unit
    * that can move.
    */
   public boolean hasMovableSelection() {
      if (this.getSelectedCount() == 0) {
         return false;
      } else {
         Game.getInstance();

         for (Entity e : (Iterable<Entity>) Entity.all) {
            if (e instanceof CombatUnit) {
               CombatUnit unit = (CombatUnit) e;
               if (unit.selected && this.isOwnedByPlayer(unit) && unit.canMove()) {
                  return true;
               }
            }
         }

         return false;
      }
   }

   /**
    * True when any selected combat unit is ours and a worker. It gates move orders and minimap
    * camera jumps.
    */
   public boolean hasSelectedWorker() {
      if (this.getSelectedCount() == 0) {
         return false;
      } else {
         Game.getInstance();

         for (Entity e : (Iterable<Entity>) Entity.all) {
            if (e instanceof CombatUnit) {
               CombatUnit unit = (CombatUnit) e;
               if (unit.selected && unit.isWorker() && this.isOwnedByPlayer(unit)) {
                  return true;
               }
            }
         }

         return false;
      }
   }

   /**
    * Compares team references, not team contents.
    */
   public boolean isOwnedByPlayer(Unit unit) {
      Game game = Game.getInstance();
      return unit.team == game.localTeam;
   }

   /**
    * True when the target accepts assistance from at least one selected local combat unit.
    */
   public boolean canAssistTarget(Unit newTarget) {
      if (this.getSelectedCount() == 0) {
         return false;
      } else {
         Game game = Game.getInstance();

         for (Entity e : (Iterable<Entity>) Entity.all) {
            if (e instanceof CombatUnit) {
               CombatUnit unit = (CombatUnit) e;
               if (unit.selected && unit.team == game.localTeam && newTarget.canAssistUnit(unit)) {
                  return true;
               }
            }
         }

         return false;
      }
   }

   /**
    * Called after an area select; it has no body here.
    */
   public void onShow() {
   }

   /**
    * Already true while the preview is waiting for its first tap; placingBuilding tracks that tap
    * separately.
    */
   public boolean isPlacingBuilding() {
      return this.currentOrder != null && this.currentOrder.getActionType() == ActionType.placeBuilding;
   }

   /**
    * Writes the panel's state followed by one zero byte.
    */
   @Override
   public void handle(NetOutputStream out) throws IOException {
      this.panel.handle(out);
      out.writeByte(0);
   }

   /**
    * Loads the panel's state, then closes the block through file.endBlock.
    */
   public void loadState(DataReader file, boolean sendAll) throws IOException {
      this.panel.loadState(file, sendAll);
      file.endBlock();
   }

   /**
    * Clears the panel and the active flag. The selection and any pending order remain.
    */
   public void reset() {
      this.panel.clear();
      this.active = false;
   }

   public int getSelectedCount() {
      return this.selectedCount;
   }
}
