/*
 * Draws and drives the interactive crop frame over the edited image. A touch either drags the crop
 * corner nearest to the finger within the touch radius, or pans and pinches the whole crop; the
 * result is written back to TransformSettings and the view is refitted through EditorShowState.
 * Geometry moves between screen space, given by the layer transform and snapshotted into
 * tempMatrix when a gesture starts, and image space, given by its inverse, where the Side enum
 * clamps corners to imageRect. imageRect must be set through setImageRect before corner drags or
 * the transforming border draw, because both read it.
 */
package ly.img.android.pesdk.backend.layer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import edges.Edge;
import app.geometry.MultiRect;
import app.geometry.Transformation;

import ly.img.android.pesdk.backend.layer.base.TransformAwareLayer;
import ly.img.android.pesdk.backend.model.state.EditorShowState;
import ly.img.android.pesdk.backend.model.state.TransformSettings;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.model.state.manager.StateModel;
import ly.img.android.pesdk.utils.LineIntersections;
import ly.img.android.pesdk.utils.PooledTouchEvent;

public class CropLayer extends TransformAwareLayer {
  /**
   * Base sizes in density-independent units; each use multiplies them by uiDensity, so touchRadius
   * 40 at density 2 gives an 80 px hit radius.
   */
  public static float cornerArm = 14f;
  public static float touchRadius = 40f;
  public static float minCropSize = 40f;
  public static int guideColor;
  public static int dimColor;
  public static int borderColor;
  public static int edgeColor;
  public static float edgeStrokeWidth;
  public static float lineStrokeWidth;
  public static float gridStrokeWidth;
  public static float cornerLength;
  public static float cornerHorizontalInset;
  public static float cornerVerticalInset;

  static {
    guideColor = 0x99FFFFFF;
    dimColor = 0xAA000000;
    borderColor = 0x66FFFFFF;
    edgeColor = Color.WHITE;
    edgeStrokeWidth = 2f;
    lineStrokeWidth = 2f;
    gridStrokeWidth = 1f;
    cornerLength = cornerArm;
    cornerHorizontalInset = cornerArm + 2f;
    cornerVerticalInset = cornerArm + 2f;
  }

  /**
   * Tests and clamps a point given in image space against one side of the image rect. snapToEdge
   * pins the first point of a four-float array to that side and takes its other coordinate from
   * LineIntersections, which is passed the whole array.
   */
  private enum Side {
    TOP {
      @Override
      final boolean isOutside(@NonNull float[] points, @NonNull Rect crop) {
        return points[1] < crop.top;
      }

      @Override
      final void snapToEdge(@NonNull float[] points, @NonNull Rect crop) {
        // The new x is computed from the untouched array and only then is y pinned; each constant
        // follows the same order.
        points[0] = LineIntersections.intersectX(points, crop.top);
        points[1] = crop.top;
      }
    },
    BOTTOM {
      @Override
      final boolean isOutside(@NonNull float[] points, @NonNull Rect crop) {
        return points[1] > crop.bottom;
      }

      @Override
      final void snapToEdge(@NonNull float[] points, @NonNull Rect crop) {
        points[0] = LineIntersections.intersectX(points, crop.bottom);
        points[1] = crop.bottom;
      }
    },
    LEFT {
      @Override
      final boolean isOutside(@NonNull float[] points, @NonNull Rect crop) {
        return points[0] < crop.left;
      }

      @Override
      final void snapToEdge(@NonNull float[] points, @NonNull Rect crop) {
        points[1] = LineIntersections.intersectY(points, crop.left);
        points[0] = crop.left;
      }
    },
    RIGHT {
      @Override
      final boolean isOutside(@NonNull float[] points, @NonNull Rect crop) {
        return points[0] > crop.right;
      }

      @Override
      final void snapToEdge(@NonNull float[] points, @NonNull Rect crop) {
        points[1] = LineIntersections.intersectY(points, crop.right);
        points[0] = crop.right;
      }
    };

    abstract boolean isOutside(@NonNull float[] points, @NonNull Rect crop);

    abstract void snapToEdge(@NonNull float[] points, @NonNull Rect crop);
  }

  /**
   * Snapshot of the layer transform, mapping image space to screen space, taken at gesture start
   * so a drag keeps one mapping while the view is refitted underneath it.
   */
  private Transformation tempMatrix;
  private Rect imageRect;
  private final TransformSettings transformSettings;
  private float startScale;
  private float scale;
  private float[] pivot;
  /**
   * Screen point of the grabbed corner at gesture start or, for a pan, the center of the stored
   * crop rect in its own coordinates; move events add the gesture offset to it.
   */
  private float touchStartX;
  private float touchStartY;
  /**
   * Stored crop rect at gesture start; pan and pinch rebuild from it on each move, so the offsets
   * do not pile up from one move to the next.
   */
  private MultiRect startRect;
  /**
   * Corner chosen at gesture start, or null when the gesture pans or pinches the whole crop.
   */
  private Edge activeEdge;
  /**
   * True until the first aspect change, which resets without animation and clears this flag.
   */
  private boolean initialized;
  /**
   * Scratch rect for updateCropRect, so the caller's crop is changed only once a finite corner
   * position has been found.
   */
  private MultiRect workRect;
  private Path edgePath;
  private Paint linePaint;
  private Paint borderPaint;
  private Paint clearPaint;

  public CropLayer(@NonNull StateHandler stateHandler) {
    super(stateHandler);
    this.tempMatrix = Transformation.obtainPermanent();
    this.transformSettings = this.getStateHandler().getStateByKey(TransformSettings.class);
    this.startScale = 1.0f;
    this.scale = 1.0f;
    this.pivot = new float[]{0.0f, 0.0f};
    this.startRect = MultiRect.obtainPermanent();
    this.activeEdge = null;
    this.initialized = true;
    this.workRect = MultiRect.obtainPermanent();
    this.edgePath = new Path();
    this.linePaint = new Paint();
    this.linePaint.setAntiAlias(true);
    this.borderPaint = new Paint();
    this.borderPaint.setAntiAlias(true);
    this.borderPaint.setColor(borderColor);
    this.borderPaint.setStyle(Paint.Style.STROKE);
    // One density unit wide, so the border stays a hairline at any screen density.
    this.borderPaint.setStrokeWidth(this.uiDensity);
    this.clearPaint = new Paint();
    this.clearPaint.setAntiAlias(true);
    // The CLEAR transfer mode erases pixels; drawRoundMask uses it to punch the circular hole.
    this.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
  }

  /**
   * Plain Euclidean distance between two x,y pairs, used for the corner hit test.
   */
  private float distance(@NonNull float[] a, @NonNull float[] b) {
    float dx = a[0] - b[0];
    float dy = a[1] - b[1];
    return (float) Math.sqrt(dx * dx + dy * dy);
  }

  /**
   * The first call, or any call while disabled, resets without animation and clears initialized;
   * later calls made while enabled animate the refit.
   */
  protected void onAspectChanged() {
    if (!this.initialized && this.isEnabled) {
      this.resetTransform(this.isEnabled, true);
    } else {
      this.initialized = false;
      this.resetTransform(this.isEnabled, false);
    }

    this.invalidateTransform();
  }

  protected void onRotationChanged() {
    this.invalidateTransform();
  }

  /**
   * The radius keeps the circle inside the frame line: width 300 at density 2 with line width 2
   * gives floor((300 - 4) / 2) = 148. The whole canvas is darkened first, then the circle is
   * cleared back to transparent.
   */
  private void drawRoundMask(@NonNull Canvas canvas, @NonNull RectF cropScreenRect) {
    float radius = (float) Math.floor((cropScreenRect.width() - this.uiDensity * lineStrokeWidth) / 2.0F);
    canvas.drawColor(Color.parseColor("#99000000"));
    canvas.drawCircle(cropScreenRect.centerX(), cropScreenRect.centerY(), radius, this.clearPaint);
  }

  /**
   * Four bands that do not overlap, so the dim colour is never doubled: a full-width strip above,
   * strips left and right of the crop between its top and bottom, and a full-width strip below.
   */
  private void drawDimOutside(@NonNull Canvas canvas, @NonNull RectF cropScreenRect) {
    this.linePaint.setColor(dimColor);
    this.linePaint.setStyle(Paint.Style.FILL);
    int canvasWidth = canvas.getWidth();
    int canvasHeight = canvas.getHeight();
    float width = canvasWidth;
    canvas.drawRect(0.0f, 0.0f, width, cropScreenRect.top, this.linePaint);
    canvas.drawRect(0.0f, cropScreenRect.top, cropScreenRect.left, cropScreenRect.bottom, this.linePaint);
    canvas.drawRect(cropScreenRect.right, cropScreenRect.top, width, cropScreenRect.bottom, this.linePaint);
    canvas.drawRect(0.0f, cropScreenRect.bottom, width, canvasHeight, this.linePaint);
  }

  private void drawGrid(@NonNull Canvas canvas, @NonNull RectF cropScreenRect) {
    this.linePaint.setColor(guideColor);
    this.linePaint.setStyle(Paint.Style.STROKE);
    this.linePaint.setStrokeWidth(this.uiDensity * gridStrokeWidth);
    // Four lines of four floats each: horizontal lines at one and two thirds of the height, then
    // vertical lines at one and two thirds of the width. For a height of 300 starting at top 0,
    // the horizontal lines sit at y 100 and 200.
    float[] guides = new float[]{
        cropScreenRect.left, cropScreenRect.top + cropScreenRect.height() * 1.0F / 3.0F, cropScreenRect.right,
        cropScreenRect.top + cropScreenRect.height() * 1.0F / 3.0F, cropScreenRect.left,
        cropScreenRect.top + cropScreenRect.height() * 2.0F / 3.0F, cropScreenRect.right,
        cropScreenRect.top + cropScreenRect.height() * 2.0F / 3.0F, cropScreenRect.left + cropScreenRect.width() * 1.0F / 3.0F,
        cropScreenRect.top, cropScreenRect.left + cropScreenRect.width() * 1.0F / 3.0F, cropScreenRect.bottom,
        cropScreenRect.left + cropScreenRect.width() * 2.0F / 3.0F, cropScreenRect.top,
        cropScreenRect.left + cropScreenRect.width() * 2.0F / 3.0F, cropScreenRect.bottom
    };
    canvas.drawLines(guides, this.linePaint);
  }

  private void drawCorners(@NonNull Canvas canvas, @NonNull RectF cropScreenRect) {
    this.linePaint.setColor(guideColor);
    this.linePaint.setStyle(Paint.Style.STROKE);
    this.linePaint.setStrokeWidth(this.uiDensity * lineStrokeWidth);
    // Each side gets one segment that stops short of both corners by the scaled inset (16 at
    // density 2 is 32 px), leaving room for the marks that drawEdgeCorner draws.
    float horizontalInset = cornerHorizontalInset * this.uiDensity;
    float verticalInset = cornerVerticalInset * this.uiDensity;
    float[] pts = new float[]{
        cropScreenRect.left + horizontalInset, cropScreenRect.top, cropScreenRect.right - horizontalInset,
        cropScreenRect.top, cropScreenRect.left, cropScreenRect.top + verticalInset, cropScreenRect.left,
        cropScreenRect.bottom - verticalInset, cropScreenRect.right, cropScreenRect.top + verticalInset,
        cropScreenRect.right, cropScreenRect.bottom - verticalInset, cropScreenRect.left + horizontalInset,
        cropScreenRect.bottom, cropScreenRect.right - horizontalInset, cropScreenRect.bottom
    };
    canvas.drawLines(pts, this.linePaint);
  }

  /**
   * Builds an L shape at the origin, then shifts it to the corner's screen point. Its vertical arm
   * has length cornerArm and points down for top corners and up for bottom ones. Its horizontal
   * arm has length cornerLength and points inward. Any Edge that is not a corner throws.
   */
  private void drawEdgeCorner(@NonNull Canvas canvas, @NonNull MultiRect crop, @NonNull Edge edge) {
    this.linePaint.setColor(edgeColor);
    this.linePaint.setStyle(Paint.Style.STROKE);
    this.linePaint.setStrokeWidth(this.uiDensity * edgeStrokeWidth);
    this.edgePath.reset();
    switch (edge) {
      case BOTTOM_LEFT:
        this.edgePath.moveTo(0.0F, -cornerArm * this.uiDensity);
        this.edgePath.lineTo(0.0F, 0.0F);
        this.edgePath.lineTo(cornerLength * this.uiDensity, 0.0F);
        break;
      case BOTTOM_RIGHT:
        this.edgePath.moveTo(0.0F, -cornerArm * this.uiDensity);
        this.edgePath.lineTo(0.0F, 0.0F);
        this.edgePath.lineTo(-cornerLength * this.uiDensity, 0.0F);
        break;
      case TOP_RIGHT:
        this.edgePath.moveTo(0.0F, cornerArm * this.uiDensity);
        this.edgePath.lineTo(0.0F, 0.0F);
        this.edgePath.lineTo(-cornerLength * this.uiDensity, 0.0F);
        break;
      case TOP_LEFT:
        this.edgePath.moveTo(0.0F, cornerArm * this.uiDensity);
        this.edgePath.lineTo(0.0F, 0.0F);
        this.edgePath.lineTo(cornerLength * this.uiDensity, 0.0F);
        break;
      default:
        throw new RuntimeException("EDGE unknown");
    }
    float[] points = crop.getEdgePoints(edge);
    this.edgePath.offset(points[0], points[1]);
    canvas.drawPath(this.edgePath, this.linePaint);
  }

  /**
   * Refits the stored crop rect into the view and notifies listeners. This happens only when the
   * image and the view both have positive width and height; otherwise nothing happens, and no
   * notification is sent. The rect from getCropRect is recycled after the fit.
   */
  private void resetTransform(boolean focus, boolean smooth) {
    if (this.imageRect != null && this.imageRect.width() > 0 && this.imageRect.height() > 0
        && this.viewRect.width() > 0 && this.viewRect.height() > 0) {
      this.scale = 1.0F;
      this.pivot[0] = 0.0F;
      this.pivot[1] = 0.0F;
      MultiRect rect = this.transformSettings.getCropRect();
      this.applyTransform(rect, focus, smooth);
      rect.recycle();
      this.transformSettings.notifyCropChanged();
    }

  }

  /**
   * The crop is fitted with the current layer scale. If the show state is not attached, the
   * exception is dropped and no fit happens.
   */
  private void applyTransform(@NonNull MultiRect rect, boolean focus, boolean smooth) {
    try {
      this.getShowState().fitCropRectToView(rect, this.getShowState().getLayerScale(), smooth);
    } catch (StateModel.UnattachedStateException e) {
    }

  }

  // value == value is false only for NaN
  public static boolean isFinite(float value) {
    // Math.abs of either infinity exceeds Float.MAX_VALUE, so infinities fail as well; callers use
    // this to reject mapped points that came out NaN or infinite.
    return (value == value) && (Math.abs(value) <= Float.MAX_VALUE);
  }

  @NonNull
  private MultiRect computeCropRect(@NonNull Transformation activeMatrix) {
    MultiRect rect = this.transformSettings.mapCropRect(MultiRect.obtain(), activeMatrix);
    if (this.transformSettings.isAspectFixed()) {
      rect.setCenteredAspect(this.transformSettings.getAspectRatio());
      rect.setAspectRatio(this.transformSettings.getAspectRatio());
    }

    rect.setMinSize(minCropSize * this.uiDensity);
    return rect;
  }

  /**
   * Moves the active corner of crop toward target (in screen space) while keeping it inside
   * imageRect, and returns whether any clamp applied. crop changes only if the final corner is
   * finite; otherwise it is left as it was and false is returned. activeEdge and imageRect must be
   * set.
   */
  private boolean updateCropRect(@NonNull Transformation activeMatrix,
      @NonNull MultiRect crop, @NonNull float[] target, boolean aspectFixed) {
    this.workRect.setFrom(crop);
    boolean moved = false;
    float[] result;
    // With a fixed aspect, each side maps the target into image space. If the target lies outside
    // that side, the corner is instead placed on that side using the line through the active
    // corner and its opposite, which keeps the ratio. Every side tests the unclamped target, but
    // later sides read corners already moved by earlier ones.
    if (aspectFixed) {
      Transformation matrix = activeMatrix.inverted();
      result = new float[4];
      Side[] sides = Side.values();
      int count = sides.length;

      Side side;
      for (int index = 0; index < count; ++index) {
        side = sides[index];
        result[0] = target[0];
        result[1] = target[1];
        matrix.mapPoints(result);
        if (side.isOutside(result, this.imageRect)) {
          float[] cornerA = this.workRect.getEdgePoints(this.activeEdge);
          float[] cornerB = this.workRect.getEdgePoints(this.activeEdge.opposite());
          result[0] = cornerA[0];
          result[1] = cornerA[1];
          result[2] = cornerB[0];
          result[3] = cornerB[1];
          matrix.mapPoints(result);
          side.snapToEdge(result, this.imageRect);
          if (isFinite(result[0]) && isFinite(result[1])) {
            activeMatrix.mapPoints(result);
            this.workRect.setEdgePosition(this.activeEdge, result[0], result[1]);
            moved = true;
          }
        }
      }

      // No side clamped, so the corner goes straight to the target.
      if (!moved) {
        this.workRect.setEdgePositionArray(this.activeEdge, target);
      }
      matrix.recycle();
    } else {
      // With a free aspect, the corner moves first. Then the two neighbouring corners, and finally
      // the active one, are each clamped against the image using a partner corner, because moving
      // one corner can push an adjacent one outside the image.
      this.workRect.setEdgePositionArray(this.activeEdge, target);
      moved |= this.clampPointPair(activeMatrix, this.activeEdge.horizontalNeighbor(), this.activeEdge.horizontalNeighbor().verticalNeighbor(), this.workRect);
      moved |= this.clampPointPair(activeMatrix, this.activeEdge.verticalNeighbor(), this.activeEdge.verticalNeighbor().horizontalNeighbor(), this.workRect);
      moved |= this.clampPointPair(activeMatrix, this.activeEdge, this.activeEdge.opposite(), this.workRect);
    }

    result = this.workRect.getEdgePoints(this.activeEdge);
    if (isFinite(result[0]) && isFinite(result[1])) {
      crop.setEdgePositionArray(this.activeEdge, result);
      return moved;
    } else {
      return false;
    }
  }

  protected void commitSettings(@NonNull Transformation matrix, @NonNull MultiRect crop) {
    this.transformSettings.setCropRectFromScreen(matrix, crop);
  }

  protected void commitRect(@NonNull MultiRect crop) {
    this.transformSettings.setCropRectInImage(crop);
  }

  @Nullable
  public Edge findNearestEdge(MultiRect crop, @NonNull float[] point) {
    float threshold = touchRadius * this.uiDensity;
    float minDistance = threshold;
    Edge nearest = null;

    for (Edge item : Edge.CORNERS) {
      float[] edgePoint = crop.getEdgePoints(item);
      float dist = distance(point, edgePoint);
      if (dist < minDistance) {
        minDistance = dist;
        nearest = item;
      }
    }

    return nearest;
  }

  /**
   * For each of the four sides, maps edgeA and edgeB into image space. If edgeA lies outside that
   * side, edgeA is pinned to it using the line through both points and mapped back to screen
   * space. Corners are re-read on every pass, so each side sees the earlier snaps. Only edgeA is
   * changed, and the method returns true if any snap applied.
   */
  public boolean clampPointPair(Transformation activeMatrix, Edge edgeA, Edge edgeB, @NonNull MultiRect crop) {
    Transformation matrix = activeMatrix.inverted();
    float[] result = new float[4];
    boolean moved = false;
    Side[] sides = Side.values();

    for (Side side : sides) {
      float[] cornerA = crop.getEdgePoints(edgeA);
      float[] cornerB = crop.getEdgePoints(edgeB);
      result[0] = cornerA[0];
      result[1] = cornerA[1];
      result[2] = cornerB[0];
      result[3] = cornerB[1];
      matrix.mapPoints(result);
      if (side.isOutside(result, this.imageRect)) {
        side.snapToEdge(result, this.imageRect);
        if (isFinite(result[0]) && isFinite(result[1])) {
          activeMatrix.mapPoints(result);
          crop.setEdgePosition(edgeA, result[0], result[1]);
          moved = true;
        }
      }
    }
    matrix.recycle();
    return moved;
  }

  @Override
  public void onMotionEvent(@NonNull PooledTouchEvent event) {
    super.onMotionEvent(event);
    final PooledTouchEvent rootEvent = event.getRoot();

    if (this.isEnabled) {
      // Fetched for every event and recycled at the end; the pan branch overwrites it and commits
      // it.
      MultiRect rawRect = transformSettings.getCropRect();

      if (event.isActionUp()) {
        MultiRect rect = transformSettings.getCropRect();
        applyTransform(rect, true, true);
        rect.recycle();
      } else if (event.isCommitted()) {
        tempMatrix.set(transform);
        MultiRect rect = computeCropRect(tempMatrix);
        Edge edge = null;
        // Corners are grabbed only with a single pointer, so a two-finger gesture always pans and
        // pinches.
        if (event.pointerCount() == 1) {
          edge = findNearestEdge(rect, rootEvent.getPoint(0));
        }
        activeEdge = edge;
        if (edge != null) {
          final float[] edgePoint = rect.getEdgePoints(edge);
          touchStartX = edgePoint[0];
          touchStartY = edgePoint[1];
          // The view scale at touch-down is kept so the refits during the drag are based on it.
          startScale = getShowState().getScale();
          tempMatrix.set(transform);
          startRect.setFrom(rawRect);
        } else {
          touchStartX = rawRect.centerX();
          touchStartY = rawRect.centerY();
          startRect.setFrom(rawRect);
        }
        rect.recycle();
      } else {
        MultiRect rect = computeCropRect(tempMatrix);
        if (activeEdge != null) {
          final PooledTouchEvent.TransformDiff diff = rootEvent.computeDiff();
          // The start corner plus the finger's offset since the gesture began, in screen space.
          float[] location = new float[]{touchStartX + diff.xDiff, touchStartY + diff.yDiff};
          diff.recycle();

          boolean clamped = this.updateCropRect(tempMatrix, rect, location, transformSettings.isAspectFixed());
          this.commitSettings(tempMatrix, rect);
          // With a fixed aspect, the view moves only when a clamp happened.
          if (!transformSettings.isAspectFixed() || clamped) {
            // The dragged corner goes from screen space back to image space through the inverted
            // snapshot, then through the crop matrix into world space. It is passed along with the
            // finger location so the view is moved relative to that point.
            float[] pivotWorld = rect.getEdgePoints(activeEdge);
            Transformation invertedTransform = tempMatrix.inverted();
            invertedTransform.mapPoints(pivotWorld);
            invertedTransform.recycle();
            Transformation canvasToWorld = transformSettings.getCropMatrix();
            canvasToWorld.mapPoints(pivotWorld);
            canvasToWorld.recycle();

            getShowState().applyTransformation(startScale, pivotWorld, location);
          }
        } else {
          final PooledTouchEvent.TransformDiff diff = event.computeDiff();
          // The rect is rebuilt from the start rect on each move. A pinch with diff.scale 2 passes
          // 0.5 to scaleCentered. The center moves opposite to the finger offset.
          rawRect.setFrom(startRect);
          rawRect.scaleCentered(1.0f / diff.scale);
          rawRect.setCenter(touchStartX - diff.xDiff, touchStartY - diff.yDiff);
          diff.recycle();
          this.commitRect(rawRect);

          MultiRect cropRect = transformSettings.getCropRect();
          // The refit has no animation so the view keeps up with the finger.
          applyTransform(cropRect, true, false);
          cropRect.recycle();
        }
        rect.recycle();
      }
      rawRect.recycle();
      this.invalidateTransform();
    }
  }

  @Override
  protected void onAttachedToUI(@NonNull StateHandler stateHandler) {
    super.onAttachedToUI(stateHandler);
  }

  @Override
  protected void onDetachedFromUI(@NonNull StateHandler stateHandler) {
    super.onDetachedFromUI(stateHandler);
  }

  @Override
  public void onDrawUI(@NonNull Canvas canvas) {
    if (this.isEnabled) {
      if (getShowState().isLayerTransforming()) {
        canvas.save();
        canvas.concat(transform);
        canvas.drawRect(this.imageRect, this.borderPaint);
        canvas.restore();
      }

      MultiRect crop = this.computeCropRect(this.transform);
      if (this.transformSettings.resolveAspect().isCircular()) {
        this.drawRoundMask(canvas, crop);
      }

      this.drawDimOutside(canvas, crop);
      this.drawEdgeCorner(canvas, crop, Edge.TOP_LEFT);
      this.drawEdgeCorner(canvas, crop, Edge.TOP_RIGHT);
      this.drawEdgeCorner(canvas, crop, Edge.BOTTOM_RIGHT);
      this.drawEdgeCorner(canvas, crop, Edge.BOTTOM_LEFT);
      this.drawGrid(canvas, crop);
      this.drawCorners(canvas, crop);
      crop.recycle();
    }

  }

  @Override
  public boolean isRelativeToCrop() {
    return false;
  }

  @Override
  public boolean doRespondOnClick(@NonNull PooledTouchEvent event) {
    return false;
  }

  @Override
  protected void syncTransformFromState(@NonNull EditorShowState eventState) {
    super.syncTransformFromState(eventState);
  }

  @Override
  public void onActivated() {
    super.onActivated();
    // On activation the crop is refitted with animation.
    this.resetTransform(true, true);
    this.invalidateTransform();
  }

  @Override
  public void onDeactivated() {
    super.onDeactivated();
    // The crop change is announced before the reset, because resetTransform sends no notification
    // of its own when the image or view size is zero.
    this.transformSettings.notifyCropChanged();
    this.resetTransform(false, true);
    this.invalidateTransform();
  }

  @Override
  public boolean equals(Object obj) {
    // Any two instances of the same runtime class compare equal, whatever their state.
    return obj != null && this.getClass() == obj.getClass();
  }

  @Override
  public void setImageRect(Rect imageRect) {
    // Keeps the passed Rect itself rather than a copy, so later changes the caller makes to it are
    // seen here.
    this.imageRect = imageRect;
  }
}
