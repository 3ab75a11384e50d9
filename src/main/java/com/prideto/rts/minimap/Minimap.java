/*
 * Draws the small map in the top-right corner of the screen and turns alerts into fading markers
 * on it. rebuild draws the scaled map once into terrainSurface. drawTerrain copies a horizontal
 * band of it onto unitSurface with fog shading and then onto minimapSurface, which draw blits each
 * frame before overlaying unit dots, nuclear projectiles, the camera rectangle, the placement
 * cursor and alert blips. addPing merges nearby alerts into Ping records, update turns heavy pings
 * into Blip markers and caches unit positions every 15 frames, and draw fades blips and removes
 * them. toMinimapPoint and toMapPoint share one Point, so a result must be read before the next
 * conversion.
 */
package com.prideto.rts.minimap;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import com.prideto.rts.combat.Projectile;
import com.prideto.rts.game.Team;
import com.prideto.rts.game.map.GameMap;
import com.prideto.rts.spatial.Unit;
import com.prideto.rts.buildings.BuildingUnit;
import com.prideto.rts.combat.state.GameState;
import com.prideto.rts.engine.Game;
import com.prideto.rts.engine.MathUtil;
import com.prideto.rts.engine.graphics.RenderLayer;
import com.prideto.rts.engine.graphics.Sprite;

import java.util.ArrayList;
import java.util.Iterator;

public class Minimap {
    Paint backgroundPaint;
    Paint borderPaint;
    /**
     * Phase of the border pulse, advanced by draw while a base blip or nuke is active and wrapped
     * to stay at most 180.
     */
    float blinkPhase;
    Paint viewPaint;
    Paint basePingPaint;
    Paint unitPingPaint;
    Paint blackPaint;
    Rect minimapRect;
    Paint scratchPaint;
    Rect viewRect;
    /**
     * Frames left until update next refreshes each unit's cached minimap position; reloaded to 15.
     */
    float pingTimer;
    /**
     * Set to start a fog redraw: draw waits flashTimer calls, then clears this and sets fadingIn.
     */
    public boolean alerting;
    public boolean fadingIn;
    /**
     * While fadingIn, the fraction of the height, from the top, already redrawn with current fog;
     * it steps by 0.04.
     */
    public float fadeLevel;
    int maxPings;
    int selectedIndex;
    /**
     * World size in pixels, zero after reset until rebuild recomputes it; every coordinate
     * conversion divides by it.
     */
    public int mapPixelWidth;
    public int mapPixelHeight;
    Rect tileRect;
    /**
     * Size in screen pixels; rebuild sets both to getDefaultSize, so the minimap is square.
     */
    public float width;
    public float height;
    /**
     * Ping records merged by addPing and aged by update.
     */
    public ArrayList pings;
    /**
     * Blip markers spawned by update, then faded and removed by draw.
     */
    public ArrayList blips;
    /**
     * terrainSurface holds the scaled map without fog; unitSurface, drawn through terrainRenderer,
     * gets that terrain plus fog; minimapSurface, drawn through minimapRenderer, is the finished
     * image.
     */
    Sprite terrainSurface;
    Sprite unitSurface;
    RenderLayer terrainRenderer;
    Sprite minimapSurface;
    RenderLayer minimapRenderer;
    Rect layerRect;
    /**
     * Shared result of toMinimapPoint and toMapPoint; each call overwrites it.
     */
    Point tmpPoint;
    /**
     * Screen position of the minimap's top-left corner, set by updateOffset.
     */
    float offsetX;
    float offsetY;
    /**
     * Calls to draw to wait after alerting is set before the fog sweep begins.
     */
    float flashTimer;
    /**
     * Frames accumulated since update last aged the pings.
     */
    float updateTimer;
    /**
     * Calls to draw left before the next fog sweep step.
     */
    float fadeTimer;

    /** The placement cursor: a world point snapped to its tile's top-left, set by setPoint and
     * shown on the minimap until clear. */
    public int pixelX;
    public int pixelY;
    public boolean hasPoint;

    /** Snaps a world point to the top-left of its tile, into pixelX and pixelY. */
    public void setPoint(float x, float y) {
        Game game = Game.getInstance();
        // worldToTile and tileToWorld leave their output in the map's shared resultX and resultY,
        // so the tile result must be passed on before the second call replaces it.
        game.map.worldToTile(x, y);
        game.map.tileToWorld(game.map.resultX, game.map.resultY);
        pixelX = game.map.resultX;
        pixelY = game.map.resultY;
        hasPoint = true;
    }

    /**
     * Hides the placement cursor; pixelX and pixelY keep their last values.
     */
    public void clear() {
        hasPoint = false;
    }

    public Minimap() {
        backgroundPaint = new Paint();
        borderPaint = new Paint();
        blinkPhase = 0.0f;
        viewPaint = new Paint();
        basePingPaint = new Paint();
        unitPingPaint = new Paint();
        minimapRect = new Rect();
        scratchPaint = new Paint();
        viewRect = new Rect();
        pingTimer = 0.0f;
        alerting = false;
        fadingIn = false;
        fadeLevel = 0.0f;
        maxPings = 30;
        selectedIndex = -1;
        tileRect = new Rect();
        width = 120.0f;
        height = 120.0f;
        pings = new ArrayList();
        blips = new ArrayList();
        layerRect = new Rect();
        tmpPoint = new Point();
    }

    /**
     * Records an alert at world point x,y with weight timer; an alert of the same kind (building
     * or not) closer than 40 pixels on both axes to an existing ping adds its weight to that ping
     * instead, e.g. a ping at 100,100 absorbs one at 130,90 but not one at 140,100.
     */
    public void addPing(int x, int y, float timer, Unit unit) {
        boolean base = unit instanceof BuildingUnit;
        Iterator iterator = pings.iterator();
        while (iterator.hasNext()) {
            Ping ping = (Ping) iterator.next();
            if (ping.base == base && MathUtil.abs(x - ping.x) < 40 && MathUtil.abs(y - ping.y) < 40) {
                ping.timer += timer;
                return;
            }
        }
        Ping newPing = new Ping(this, timer, x, y, base);
        pings.add(newPing);
    }

    /**
     * blackPaint is created only here and drawTerrain needs it when fog is on, so this must run
     * before the first draw on a fogged map.
     */
    public void initPaints(Context context) {
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1.0f);
        viewPaint.setARGB(255, 255, 255, 255);
        viewPaint.setStyle(Paint.Style.STROKE);
        viewPaint.setStrokeWidth(1.0f);
        blackPaint = new Paint();
        blackPaint.setColor(-16777216);
        blackPaint.setStyle(Paint.Style.FILL);
        basePingPaint.setARGB(255, 255, 0, 0);
        basePingPaint.setStyle(Paint.Style.STROKE);
        basePingPaint.setStrokeWidth(2.0f);
        unitPingPaint.setARGB(155, 255, 0, 0);
        unitPingPaint.setStyle(Paint.Style.STROKE);
        unitPingPaint.setStrokeWidth(2.0f);
    }

    /**
     * Anchors the minimap to the screen's top-right corner, e.g. screenWidth 800 and width 120
     * give offsetX 680.
     */
    public void updateOffset() {
        offsetX = (int) (Game.getInstance().screenWidth - (width + 0.0f));
        offsetY = 0.0f;
    }

    public int getBottom() {
        return (int) (offsetY + height);
    }

    /**
     * Dropping the minimapSurface reference makes the next draw call rebuild.
     */
    public void reset(GameState gameState) {
        mapPixelWidth = 0;
        mapPixelHeight = 0;
        minimapSurface = null;
    }

    /**
     * Recycles the three sprites and drops the minimap layer; draw then sees a null minimapSurface
     * and rebuilds.
     */
    public void releaseSurfaces() {
        if (minimapSurface != null) {
            minimapSurface.recycle();
            minimapSurface = null;
        }
        if (terrainSurface != null) {
            terrainSurface.recycle();
            terrainSurface = null;
        }
        if (unitSurface != null) {
            unitSurface.recycle();
            unitSurface = null;
        }
        minimapRenderer = null;
    }

    public float getDefaultSize() {
        Game game = Game.getInstance();
        return game.minimapSize;
    }

    /**
     * Allocates the three square sprites at the current default size, clears pings and blips,
     * draws the whole map scaled into terrainSurface, then runs drawTerrain over the full height
     * so the minimap starts with fog applied.
     */
    public void rebuild() {
        Game game = Game.getInstance();
        this.width = getDefaultSize();
        this.height = this.width;
        updateOffset();
        // 20 pixels per tile
        this.mapPixelWidth = game.map.tilesWide * GameMap.TILE_SIZE;
        this.mapPixelHeight = game.map.tilesHigh * GameMap.TILE_SIZE;
        this.terrainSurface = game.renderer.createSprite((int) this.width, (int) this.height, false);
        this.minimapSurface = game.renderer.createSprite((int) this.width, (int) this.height, false);
        this.unitSurface = game.renderer.createSprite((int) this.width, (int) this.height, false);
        this.pings.clear();
        this.blips.clear();
        RenderLayer layer = game.renderer.createLayer(this.terrainSurface);
        // Scales world pixels to minimap pixels, e.g. 120 / 800 = 0.15, so the whole map fits the
        // sprite.
        layer.scale(this.width / this.mapPixelWidth, this.height / this.mapPixelHeight, 0.0f, 0.0f); game.map.draw(layer, 0.0f, 0.0f);
        this.terrainRenderer = game.renderer.createLayer(this.unitSurface);
        this.minimapRenderer = game.renderer.createLayer(this.minimapSurface);
        this.flashTimer = 50.0f;
        drawTerrain(0.0f, 1.0f);
    }

    /**
     * Refreshes the band from fraction start to fraction length of the height, the second argument
     * acting as the end: copies that band of clean terrain onto unitSurface, shades fogged tiles
     * over it, then copies the band onto minimapSurface.
     */
    void drawTerrain(float start, float length) {
        Game game = Game.getInstance();
        // Rect takes left, top, right, bottom, so start 0.25 and length 0.5 on a 120-pixel minimap
        // cover rows 30 to 60.
        this.layerRect.set(0, (int) (this.height * start), (int) this.width, (int) (this.height * length));
        this.terrainRenderer.drawSprite(this.terrainSurface, this.layerRect, this.layerRect, null);
        if (game.map.fogEnabled) {
            float cellWidth = this.width / game.map.tilesWide;
            float cellHeight = this.height / game.map.tilesHigh;
            // The tile rows widen the band by one on each side and are clamped to 0..tilesHigh;
            // e.g. 40 rows, start 0.395 and end 0.44 give rows 14 through 17.
            int startRow = (int) (game.map.tilesHigh * start) - 1;
            int endRow = (int) (game.map.tilesHigh * length) + 1;
            if (startRow < 0) {
                startRow = 0;
            }
            if (endRow < 0) {
                endRow = 0;
            }
            if (startRow > game.map.tilesHigh) {
                startRow = game.map.tilesHigh;
            }
            if (endRow > game.map.tilesHigh) {
                endRow = game.map.tilesHigh;
            }
            for (int row = startRow; row < endRow; row++) {
                int column = 0;
                while (column < game.map.tilesWide) {
                    // fog.levels is indexed column first; level 0 gets no shading, so the clean
                    // terrain shows.
                    byte level = game.fog.levels[column][row];
                    if (level != 0) {
                        // merge a horizontal run of equal fog levels into one rectangle
                        int runEnd = column;
                        while (runEnd < game.map.tilesWide - 1 && game.fog.levels[runEnd + 1][row] == level) {
                            runEnd++;
                        }
                        this.tileRect.set(((int) (column * cellWidth)) + 0, ((int) (row * cellHeight)) + 0, ((int) ((runEnd + 1) * cellWidth)) + 0, ((int) ((row + 1) * cellHeight)) + 0);
                        // Higher fog levels draw darker: level 1 gives alpha 30, level 4 gives
                        // 105.
                        this.blackPaint.setAlpha((level * 25) + 5);
                        this.terrainRenderer.drawRect(this.tileRect, this.blackPaint);
                        // Jumps to the run's last column; the column++ below moves past it.
                        column = runEnd;
                    }
                    column++;
                }
            }
        }
        // Only the refreshed band is copied, so rows outside it keep their earlier fog.
        this.minimapRenderer.drawSprite(this.unitSurface, this.layerRect, this.layerRect, null);

    }

    public void update(float elapsedFrames) {
        Game game = Game.getInstance();
        pingTimer = MathUtil.countDown(pingTimer, elapsedFrames);
        if (pingTimer == 0.0f) {
            // refresh the cached minimap positions of all units
            pingTimer = 15.0f;
            Unit[] units = Unit.allUnits.getArray();
            int size = Unit.allUnits.size();
            for (int i = 0; i < size; i++) {
                Unit unit = units[i];
                // Dead, carried or hidden units are flagged off so draw skips them; the rest copy
                // the coordinates out at once because toMinimapPoint reuses tmpPoint.
                if (!unit.dead && unit.carrier == null && unit.isVisible()) {
                    Point point = toMinimapPoint(unit.posX, unit.posY);
                    unit.minimapX = point.x;
                    unit.minimapY = point.y;
                    unit.onMinimap = true;
                } else {
                    unit.onMinimap = false;
                }
            }
        }
        updateTimer += elapsedFrames;
        // Pings are aged in batches once more than 15 frames have built up, each step scaled by
        // the whole batch.
        if (updateTimer > 15.0f) {
            Ping finished = null;
            for (Ping ping : (ArrayList<Ping>) pings) {
                // During cooldown any gathered weight is discarded, so one spot spawns at most one
                // blip per 600-frame cooldown.
                if (ping.cooldown != 0.0f) {
                    ping.timer = 0.0f;
                } else if (ping.timer > 15.0f) {
                    ping.timer = 0.0f;
                    ping.cooldown = 600.0f;
                    Blip blip = new Blip(this);
                    blip.x = ping.x;
                    blip.y = ping.y;
                    if (ping.base) {
                        blip.type = BlipType.base;
                    } else {
                        blip.type = BlipType.unit;
                        blip.alpha = 0.4f;
                        blip.scale = 0.8f;
                    }
                    blips.add(blip);
                }
                // Weight drains twice as fast as cooldown; e.g. a batch of 16 frames removes 32
                // weight and 16 cooldown, so a fresh 600 cooldown lasts about 38 batches.
                ping.timer = MathUtil.countDown(ping.timer, 2.0f * updateTimer);
                ping.cooldown = MathUtil.countDown(ping.cooldown, updateTimer);
                if (ping.timer == 0.0f && ping.cooldown == 0.0f) {
                    finished = ping;
                }
            }
            // At most one idle ping, the last found, is removed per pass; removal waits until
            // after the loop, since removing inside the for-each would throw
            // ConcurrentModificationException.
            if (finished != null) {
                pings.remove(finished);
            }
            // blips inside the visible area are dismissed at once
            for (Blip blip : (ArrayList<Blip>) blips) {
                if (game.visibleRect.contains(blip.x, blip.y)) {
                    blip.alpha = 0.0f;
                    blip.scale = 0.0f;
                }
            }
            updateTimer = 0.0f;
            return;
        }
    }

    /**
     * Scales a world point to screen pixels on the minimap, e.g. with mapPixelWidth 800, width 120
     * and offsetX 680, x 400 maps to 740.
     */
    public Point toMinimapPoint(float x, float y) {
        int minimapX = (int) (x / this.mapPixelWidth * this.width + this.offsetX);
        int minimapY = (int) (y / this.mapPixelHeight * this.height + this.offsetY);
        this.tmpPoint.set(minimapX, minimapY);
        return this.tmpPoint;
    }

    /**
     * Inverse for a screen touch: null outside the minimap rectangle, whose edges count as inside,
     * else world pixels; with the numbers above, 740 maps back to 400.
     */
    public Point toMapPoint(float x, float y) {
        if (x < this.offsetX || y < this.offsetY || x > this.offsetX + this.width || y > this.offsetY + this.height) {
            return null;
        }
        int mapX = (int) ((x - this.offsetX) / this.width * this.mapPixelWidth);
        this.tmpPoint.set(mapX, (int) ((((y - this.offsetY) / this.height) * this.mapPixelHeight)));
        return this.tmpPoint;
    }

    /**
     * Keeps a screen x within the minimap's span so blip lines stay inside the border.
     */
    public float clampX(float x) {
        if (x < this.offsetX) {
            x = this.offsetX;
        } else if (x > this.offsetX + this.width) {
            x = this.offsetX + this.width;
        }
        return x;
    }

    public float clampY(float y) {
        if (y < this.offsetY) {
            y = this.offsetY;
        } else if (y > this.offsetY + this.height) {
            y = this.offsetY + this.height;
        }
        return y;
    }

    /**
     * Renders one frame of the minimap, advancing the border pulse and blip fades by elapsedFrames
     * and the fog sweep by fixed per-call steps.
     */
    public void draw(float elapsedFrames) {
        Game game = Game.getInstance();
        updateOffset();
        // A size change beyond the 5-pixel tolerance frees the surfaces so the rebuild below
        // recreates them at the new size.
        if (minimapSurface != null && !MathUtil.approxEquals(width, getDefaultSize(), 5.0f)) {
            Game.log("minimap", "minimap size has changed, reseting");
            releaseSurfaces();
        }
        if (minimapSurface == null) {
            rebuild();
        }
        if (game.map.fogEnabled) {
            // The alert delay counts calls to draw, not elapsedFrames.
            if (alerting) {
                if (!fadingIn) {
                    flashTimer = MathUtil.countDown(flashTimer, 1.0f);
                    if (flashTimer == 0.0f) {
                        flashTimer = 40.0f;
                        alerting = false;
                        fadeLevel = 0.0f;
                        fadingIn = true;
                    }
                }
            }
            if (fadingIn) {
                fadeTimer = MathUtil.countDown(fadeTimer, 1.0f);
                if (fadeTimer == 0.0f) {
                    fadeTimer = 3.0f;
                    if (minimapSurface != null) {
                        // Each step redraws from just above the previous end to 0.04 further down,
                        // so 25 steps at 3 calls apiece sweep the whole minimap; e.g. fadeLevel
                        // 0.40 redraws 0.395 to 0.44.
                        float start = fadeLevel - 0.005f;
                        fadeLevel = (float) (fadeLevel + 0.04d);
                        if (start < 0.0f) {
                            start = 0.0f;
                        }
                        if (fadeLevel >= 1.0f) {
                            fadeLevel = 1.0f;
                            fadingIn = false;
                        }
                        drawTerrain(start, fadeLevel);
                    }
                }
            }
        }
        game.renderer.drawSprite(minimapSurface, offsetX + width / 2, offsetY + height / 2, backgroundPaint);
        // The bottom edge is pulled in by 0.4 before truncation, e.g. 120 - 0.4 truncates to 119.
        minimapRect.set((int) offsetX, (int) offsetY, (int) (offsetX + width), (int) ((offsetY + height) - 0.4d));
        // Any live nuclear projectile makes the border pulse green.
        boolean nuclearActive = false;
        Iterator it = Projectile.activeProjectiles.iterator();
        while (it.hasNext()) {
            if (((Projectile) it.next()).isNuclear) {
                nuclearActive = true;
            }
        }
        // Any blip that is not of unit type makes the border pulse red.
        boolean baseAlert = false;
        Iterator it2 = this.blips.iterator();
        while (true) {
            if (!it2.hasNext()) {
                break;
            } else if (((Blip) it2.next()).type != BlipType.unit) {
                baseAlert = true;
                break;
            }
        }
        if (!baseAlert && !nuclearActive) {
            borderPaint.setARGB(255, 100, 100, 100);
            borderPaint.setStrokeWidth(1.0f);
        } else {
            // pulse the border green for nukes, red for base alerts
            blinkPhase += 5.0f * elapsedFrames;
            // blinkPhase is kept within 0..180 before going to MathUtil.sin, whose result is
            // scaled to a channel of up to 230.
            if (blinkPhase > 180.0f) {
                blinkPhase -= 180.0f;
            }
            float glow = MathUtil.sin(blinkPhase) * 230.0f;
            if (nuclearActive) {
                borderPaint.setARGB(255, 0, (int) (0.0f + glow), 0);
            } else {
                borderPaint.setARGB(255, (int) (0.0f + glow), 0, 0);
            }
            borderPaint.setStrokeWidth(2.0f);
        }
        game.renderer.drawRect(minimapRect, borderPaint);
        Unit[] units = Unit.allUnits.getArray();
        int size = Unit.allUnits.size();
        for (int i = 0; i < size; i++) {
            Unit unit = units[i];
            // Positions come from update's cache, so dots can trail movement by up to 15 frames;
            // neutral units are not drawn.
            if (unit.onMinimap && unit.team != Team.neutral) {
                tileRect.set(unit.minimapX, unit.minimapY, unit.minimapX + 2, unit.minimapY + 2);
                game.renderer.drawRect(tileRect, unit.team.paint);
            }
        }
        Iterator it3 = Projectile.activeProjectiles.iterator();
        while (it3.hasNext()) {
            Projectile projectile = (Projectile) it3.next();
            // Nuclear projectiles get radius 4 and projectiles whose parent is nuclear radius 2,
            // in the owner's team colour; those without an owner are skipped.
            if (projectile.isNuclear || (projectile.parent != null && projectile.parent.isNuclear)) {
                if (projectile.owner != null) {
                    Point projectilePoint = toMinimapPoint(projectile.posX, projectile.posY);
                    float radius = 2.0f;
                    if (projectile.isNuclear) {
                        radius = 4.0f;
                    }
                    game.renderer.drawCircle(projectilePoint.x, projectilePoint.y, radius, projectile.owner.team.paint);
                }
            }
        }
        // The corner is copied out before the second conversion overwrites the shared tmpPoint.
        Point viewTopLeft = toMinimapPoint(game.cameraX, game.cameraY);
        viewRect.left = viewTopLeft.x;
        viewRect.top = viewTopLeft.y;
        // The camera view spans twice its half sizes; the rectangle is then clipped to the minimap
        // border.
        Point viewBottomRight = toMinimapPoint(game.cameraX + 2 * game.viewHalfWidth, game.cameraY + 2 * game.viewHalfHeight);
        viewRect.right = viewBottomRight.x;
        viewRect.bottom = viewBottomRight.y;
        if (viewRect.left < minimapRect.left) {
            viewRect.left = minimapRect.left;
        }
        if (viewRect.right > minimapRect.right) {
            viewRect.right = minimapRect.right;
        }
        if (viewRect.top < minimapRect.top) {
            viewRect.top = minimapRect.top;
        }
        if (viewRect.bottom > minimapRect.bottom) {
            viewRect.bottom = minimapRect.bottom;
        }
        game.renderer.drawRect(viewRect, viewPaint);
        if (hasPoint) {
            // where a building is being placed
            Point cursor = toMinimapPoint(pixelX, pixelY);
            // A 4 by 4 square starting one pixel up and left of the snapped point.
            tileRect.set(cursor.x - 1, cursor.y - 1, cursor.x + 3, cursor.y + 3);
            game.renderer.drawRect(tileRect, viewPaint);
        }
        Iterator it4 = blips.iterator();
        while (it4.hasNext()) {
            Blip blip = (Blip) it4.next();
            Point blipPoint = toMinimapPoint(blip.x, blip.y);
            float alpha = blip.alpha;
            float minSize = 0.05f;
            Paint paint = basePingPaint;
            if (blip.type == BlipType.unit) {
                paint = unitPingPaint;
                minSize = 0.02f;
            }
            // Line extent follows alpha, not scale, floored at 0.05 for base and 0.02 for unit
            // blips; e.g. alpha 0.5 on a 120-pixel minimap reaches 60 pixels each way, cut back by
            // clampX and clampY.
            float blipSize = MathUtil.clamp(alpha, minSize, 1.0f);
            if (blip.type == BlipType.unit) {
                // unit alerts are drawn as a cross
                float halfWidth = width * blipSize;
                float halfHeight = blipSize * height;
                game.renderer.drawLine(clampX(blipPoint.x - halfWidth), clampY(blipPoint.y - halfHeight), clampX(blipPoint.x + halfWidth), clampY(blipPoint.y + halfHeight), paint);
                game.renderer.drawLine(clampX(blipPoint.x + halfWidth), clampY(blipPoint.y - halfHeight), clampX(blipPoint.x - halfWidth), clampY(blipPoint.y + halfHeight), paint);
            } else {
                // base alerts are drawn as a plus
                game.renderer.drawLine(clampX(blipPoint.x - (width * blipSize)), clampY(blipPoint.y), clampX(blipPoint.x + (width * blipSize)), clampY(blipPoint.y), paint);
                game.renderer.drawLine(clampX(blipPoint.x), clampY(blipPoint.y - (height * blipSize)), clampX(blipPoint.x), clampY(blipPoint.y + (height * blipSize)), paint);
            }
            // Alpha drops 0.04 per frame, 25 frames from 1 or 10 from a unit blip's 0.4; then
            // scale counts down 0.005 per frame, 200 frames from 1 or 160 from 0.8, before the
            // blip is removed through the iterator.
            blip.alpha = MathUtil.countDown(blip.alpha, 0.04f * elapsedFrames);
            if (blip.alpha == 0.0f) {
                blip.scale = MathUtil.countDown(blip.scale, 0.005f * elapsedFrames);
                if (blip.scale == 0.0f) {
                    it4.remove();
                }
            }
        }
    }
}
