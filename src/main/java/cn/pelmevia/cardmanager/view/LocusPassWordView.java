/*
 * Draws a 3×3 grid of dots that the user links by dragging, turns the linked dots into a
 * comma-separated index string, and keeps one saved pattern string in SharedPreferences. Layout
 * and bitmaps are built on the first onDraw, so cellAt needs the view to have drawn once.
 * onTouchEvent updates selectedCells and each Cell's state, then requests a redraw; drawContent
 * paints the lines and then the dots from that shared state. A finished pattern goes to
 * OnCompleteListener, and touch stays off until a reset clears the selection, either at once or
 * later on a Timer.
 */
package cn.pelmevia.cardmanager.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import cn.pelmevia.cardmanager.R;
import cn.pelmevia.cardmanager.utils.BitmapUtil;
import cn.pelmevia.cardmanager.utils.GeometryUtil;
import cn.pelmevia.cardmanager.utils.L;
import cn.pelmevia.cardmanager.utils.ResourceUtils;
import cn.pelmevia.cardmanager.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 九宫格解锁
 */
public class LocusPassWordView extends View{

	/**
	 * 九个点的位图
	 */
	private Bitmap normalBitmap;
	
	/**
	 * 选中的位图
	 */
	private Bitmap pressedBitmap0;
	/**
	 * drawContent picks one of these nine copies of the selected-dot image by cell index 0–8.
	 */
	private Bitmap pressedBitmap1;
	private Bitmap pressedBitmap2;
	private Bitmap pressedBitmap3;
	private Bitmap pressedBitmap4;
	private Bitmap pressedBitmap5;
	private Bitmap pressedBitmap6;
	private Bitmap pressedBitmap7;
	private Bitmap pressedBitmap8;
	
	/**
	 * 普通情况下的线的位图和线端的半圆
	 */
	private Bitmap lineBitmap;
	private Bitmap lineArcBitmap;
	/**
	 * 出错情况下的线的位图和线端的半圆
	 */
	private Bitmap lineErrorBitmap;
	private Bitmap lineArcErrorBitmap;
	
	/**
	 * 出错时候的位图
	 */
	private Bitmap errorBitmap;

	/**
	 * 宽，控件的宽，当宽大于高的情况下取高
	 */
	private float width = 0;
	/**
	 * 高，控件的高，当高大于宽的情况下取宽
	 */
	private float height = 0;
	
	/**
	 * 是否初始化过
	 */
	private boolean initialized = false;

	/**
	 * One paint is used for all drawing; drawContent changes its alpha for the lines and then sets
	 * it back.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * 用来存放每个格子的位置
	 */
	private Cell cells[][] = new Cell[3][3];
	/**
	 * 图像对齐点偏移
	 */
	private float cellOffset = 0f;
	
	
	/**
	 * 对当前的结果进行检查
	 */
	private OnCompleteListener onCompleteListener;
	
	/**
	 * 已选中的格子
	 */
	private List<Cell> selectedCells = new ArrayList<Cell>();
	/**
	 * Becomes true only when ACTION_DOWN lands on a dot; until then ACTION_MOVE adds no cells.
	 */
	private boolean touching = false; //标记是否已经开始触摸
	/**
	 * Milliseconds that showError and resetAfterDelay pass to scheduleReset; at 0 both reset at
	 * once.
	 */
	private long clearDelay = 0l;
	/**
	 * Patterns shorter than this are rejected when the finger lifts, and serializeSelected returns
	 * "" for them.
	 */
	private int passwordMinLength = 5;
	
	/**
	 * When false, onTouchEvent ignores events and returns false; reset sets it back to true.
	 */
	private boolean enabled = true; // 设置是否可以操作
	
	/**
	 * 缩放矩阵
	 */
	private Matrix matrix = new Matrix();
	
	public LocusPassWordView(Context context) {
		super(context);
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LocusPassWordView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	/**
	 * Alpha used for the lines; scheduleReset dims it to 130 before a delayed reset.
	 */
	private int pathAlpha = 245;
	
	@Override
	public void onDraw(Canvas canvas) {
		// initLayout needs the real size, which getWidth and getHeight report only after layout,
		// so it runs on the first draw.
		if(!initialized){
			initLayout();
		}
		drawContent(canvas);
	}

	/**
	 * 开始绘制界面
	 * 
	 * @param canvas
	 */
	private void drawContent(Canvas canvas) {
		// Lines are drawn before the dots so the dot bitmaps cover the line ends.
		if (selectedCells.size() > 0) {
			int originalAlpha = paint.getAlpha();
			paint.setAlpha(pathAlpha);
			Cell lastCell = selectedCells.get(0);
			for (int i = 1; i < selectedCells.size(); i++) {
				Cell cell = selectedCells.get(i);
				drawLine(canvas, lastCell, cell);
				lastCell = cell;
			}
			if(drawingLine) {
				// While the finger is between dots, a line is drawn from the last selected dot to
				// the finger through a temporary Cell in normal state.
				drawLine(canvas, lastCell, new Cell((int)touchX, (int)touchY));
			}
			paint.setAlpha(originalAlpha);
			// pathAlpha now equals the paint's alpha again, so a value dimmed by scheduleReset
			// applies to one draw only.
			pathAlpha = paint.getAlpha();
		}

		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				Cell cell = cells[i][j];
				// Selected dots use the pressed image for their index, error dots use errorBitmap,
				// and every normal dot uses normalBitmap.
				if (cell.state == Cell.STATE_SELECTED) {
					switch (cell.index) {
					case 0:
						canvas.drawBitmap(pressedBitmap0, cell.x - cellOffset,
								cell.y - cellOffset, paint);
						break;
					case 1:
						canvas.drawBitmap(pressedBitmap1, cell.x - cellOffset,
								cell.y - cellOffset, paint);
						break;
					case 2:
						canvas.drawBitmap(pressedBitmap2, cell.x - cellOffset,
								cell.y - cellOffset, paint);
						break;
					case 3:
						canvas.drawBitmap(pressedBitmap3, cell.x - cellOffset,
								cell.y - cellOffset, paint);
						break;
					case 4:
						canvas.drawBitmap(pressedBitmap4, cell.x - cellOffset,
								cell.y - cellOffset, paint);
						break;
					case 5:
						canvas.drawBitmap(pressedBitmap5, cell.x - cellOffset,
								cell.y - cellOffset, paint);
						break;
					case 6:
						canvas.drawBitmap(pressedBitmap6, cell.x - cellOffset,
								cell.y - cellOffset, paint);
						break;
					case 7:
						canvas.drawBitmap(pressedBitmap7, cell.x - cellOffset,
								cell.y - cellOffset, paint);
						break;
					case 8:
						canvas.drawBitmap(pressedBitmap8, cell.x - cellOffset,
								cell.y - cellOffset, paint);
						break;
					}
				}else if(cell.state == Cell.STATE_ERROR){
					canvas.drawBitmap(errorBitmap, cell.x - cellOffset, cell.y - cellOffset, paint);
				}else{
					switch (cell.index) {
					case 0:
						canvas.drawBitmap(normalBitmap, cell.x - cellOffset,
								cell.y - cellOffset, paint);
						break;
					case 1:
						canvas.drawBitmap(normalBitmap, cell.x - cellOffset,
								cell.y - cellOffset, paint);
						break;
					case 2:
						canvas.drawBitmap(normalBitmap, cell.x - cellOffset,
								cell.y - cellOffset, paint);
						break;
					case 3:
						canvas.drawBitmap(normalBitmap, cell.x - cellOffset,
								cell.y - cellOffset, paint);
						break;
					case 4:
						canvas.drawBitmap(normalBitmap, cell.x - cellOffset,
								cell.y - cellOffset, paint);
						break;
					case 5:
						canvas.drawBitmap(normalBitmap, cell.x - cellOffset,
								cell.y - cellOffset, paint);
						break;
					case 6:
						canvas.drawBitmap(normalBitmap, cell.x - cellOffset,
								cell.y - cellOffset, paint);
						break;
					case 7:
						canvas.drawBitmap(normalBitmap, cell.x - cellOffset,
								cell.y - cellOffset, paint);
						break;
					case 8:
						canvas.drawBitmap(normalBitmap, cell.x - cellOffset,
								cell.y - cellOffset, paint);
						break;
					}
				}
			}
		}
	}

	/**
	 * 初始化布局
	 */
	private void initLayout() {
		width = getWidth();
		height = getHeight();
		
		float offX = 0;
		float offY = 0;
	
		
		// The grid uses a square as wide as the shorter side, centred by offX or offY; for an
		// 800×600 view offX = 100 and width becomes 600.
		if(width > height){
			offX = (width - height)/2;
			width = height;
		}else{
			offY = (height - width)/2;
			height = width;
		}
		
		normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.round_original);
		pressedBitmap0 = BitmapFactory.decodeResource(getResources(), R.drawable.locus_round_click);
		pressedBitmap1 = BitmapFactory.decodeResource(getResources(), R.drawable.locus_round_click);
		pressedBitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.locus_round_click);
		pressedBitmap3 = BitmapFactory.decodeResource(getResources(), R.drawable.locus_round_click);
		pressedBitmap4 = BitmapFactory.decodeResource(getResources(), R.drawable.locus_round_click);
		pressedBitmap5 = BitmapFactory.decodeResource(getResources(), R.drawable.locus_round_click);
		pressedBitmap6 = BitmapFactory.decodeResource(getResources(), R.drawable.locus_round_click);
		pressedBitmap7 = BitmapFactory.decodeResource(getResources(), R.drawable.locus_round_click);
		pressedBitmap8 = BitmapFactory.decodeResource(getResources(), R.drawable.locus_round_click);
		
		int widthLpw = (int) getResources().getDimension(R.dimen.lpwv_width);
		int heightLpw = (int) getResources().getDimension(R.dimen.lpwv_height);
		pressedBitmap0 = BitmapUtil.resize(pressedBitmap0, widthLpw, heightLpw);
		pressedBitmap1 = BitmapUtil.resize(pressedBitmap1, widthLpw, heightLpw);
		pressedBitmap2 = BitmapUtil.resize(pressedBitmap2, widthLpw, heightLpw);
		pressedBitmap3 = BitmapUtil.resize(pressedBitmap3, widthLpw, heightLpw);
		pressedBitmap4 = BitmapUtil.resize(pressedBitmap4, widthLpw, heightLpw);
		pressedBitmap5 = BitmapUtil.resize(pressedBitmap5, widthLpw, heightLpw);
		pressedBitmap6 = BitmapUtil.resize(pressedBitmap6, widthLpw, heightLpw);
		pressedBitmap7 = BitmapUtil.resize(pressedBitmap7, widthLpw, heightLpw);
		pressedBitmap8 = BitmapUtil.resize(pressedBitmap8, widthLpw, heightLpw);
		
		errorBitmap = pressedBitmap0;
		
		lineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.guestrue_line_new);
		lineArcBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.locus_line_semicircle);
		lineErrorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.locus_line_error);
		lineArcErrorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.locus_line_semicircle_error);
		
		float widthCount = width;
		if (width > height) {
			widthCount = height;
		}
		// For a 600-pixel side, count = 600 / 8 × 2 = 150 is the space for one dot, cellCenter =
		// 75, cellMagin = (600 % 16) / 2 = 4, and offWidth = 4 + 100 + 4 = 108.
		float count = (widthCount / 8.0f) * 2;
		float cellCenter = count / 2;
		float cellMagin = (widthCount % 16) / 2;
		float offWidth = cellMagin + (offX + cellMagin);
		float offHeight = offY;

		// Dot and line bitmaps are shrunk only when the dot is wider than count, and cellCenter
		// then becomes half the scaled width.
		if (normalBitmap.getWidth() > count) {
			float scale = (1.0f * (count)) / normalBitmap.getWidth();
			normalBitmap = BitmapUtil.scale(normalBitmap, scale);
			pressedBitmap0 = BitmapUtil.scale(pressedBitmap0, scale);
			errorBitmap = BitmapUtil.scale(errorBitmap, scale);
			lineBitmap = BitmapUtil.scale(lineBitmap, scale);
			lineArcBitmap = BitmapUtil.scale(lineArcBitmap, scale);
			lineErrorBitmap = BitmapUtil.scale(lineErrorBitmap, scale);
			lineArcErrorBitmap = BitmapUtil.scale(lineArcErrorBitmap, scale);
			cellCenter = normalBitmap.getWidth() / 2;
		}
		// With the numbers above, the column centres are x = 183, 408 and 633 and the row centres
		// are y = 75, 300 and 525.
		cells[0][0] = new Cell(offWidth + 0 + cellCenter, offHeight + 0 + cellCenter);
		cells[0][1] = new Cell(width / 2 + offWidth, offHeight + 0 + cellCenter);
		cells[0][2] = new Cell((offWidth + width) - cellCenter, offHeight + 0 + cellCenter);
		
		cells[1][0] = new Cell(offWidth + 0 + cellCenter, offHeight + height / 2);
		cells[1][1] = new Cell(width / 2 + offWidth, offHeight + height / 2);
		cells[1][2] = new Cell((offWidth + width) - cellCenter, offHeight + height / 2);
		
		cells[2][0] = new Cell(offWidth + 0 + cellCenter, (offHeight + height) - cellCenter);
		cells[2][1] = new Cell(width / 2 + offWidth, (offHeight + height) - cellCenter);
		cells[2][2] = new Cell(offWidth + width - cellCenter, offHeight + height - cellCenter);

		// Indices run 0–8 in row-major order, matching indexToPosition and the digits in the
		// serialized pattern.
		int index = 0;
		for (Cell[] cs : cells) {
			for (Cell c : cs) {
				c.index = index;
				index++;
			}
		}
		
		// Half the dot height serves both as the offset that centres each bitmap on its cell and
		// as the touch radius in cellAt.
		this.cellOffset = normalBitmap.getHeight() / 2;
		
		initialized = true;
	}

	/**
	 * 绘制线
	 * @param canvas
	 * @param a
	 * @param b
	 */
	private void drawLine(Canvas canvas, Cell a, Cell b) {
		// The canvas is rotated about a, so the line bitmap can be drawn horizontally from a and
		// stretched in x to the distance minus the arc width; rotating back restores the canvas
		// for later drawing.
		float distance = (float) GeometryUtil.distance(a.x, a.y, b.x, b.y);
		float angle = angleBetween(a, b);
		
		canvas.rotate(angle, a.x, a.y);
		
		if (a.state == Cell.STATE_ERROR) {
			matrix.setScale((distance - lineArcErrorBitmap.getWidth())/ lineErrorBitmap.getWidth(), 1.0f);
			matrix.postTranslate(a.x, (a.y - lineErrorBitmap.getHeight() / 2.0f));
			canvas.drawBitmap(lineErrorBitmap, matrix, paint);
			canvas.drawBitmap(lineArcErrorBitmap, a.x + lineErrorBitmap.getWidth(), (a.y - lineErrorBitmap.getHeight() / 2.0f), paint);
		}else{
			matrix.setScale((distance - lineArcBitmap.getWidth())/ lineBitmap.getWidth(), 1.0f);
			matrix.postTranslate(a.x, (a.y - lineBitmap.getHeight() / 2.0f));
			canvas.drawBitmap(lineBitmap, matrix, paint);
		}
		canvas.rotate(-angle, a.x, a.y);
	}

	/**
	 * 算出两个格子之间的角度
	 * @param a
	 * @param b
	 * @return
	 */
	public float angleBetween(Cell a, Cell b) {
		float ax = a.x;
		float ay = a.y;
		float bx = b.x;
		float by = b.y;
		// Angles are in degrees, clockwise from east, because screen y grows downward: b straight
		// below a gives 90.
		if (bx == ax) {// b点在a点的正北方或者正南方
			if (by > ay) {// 正南
				return 90f;
			} else if (by < ay) {// 正北
				return 270f;
			}
		} else if (by == ay) {// b点在a点的正西方或者正东方
			if (bx > ax) {// 正东
				return 0f;
			} else if (bx < ax) {// 正西
				return 180f;
			}
		} else if (bx > ax) {// b点在a点的东南或者东北方向
			if (by > ay) {// 东南
				return 0f + distance(Math.abs(by - ay), Math.abs(bx - ax));
			} else if (by < ay) {// 东北
				return 360 - distance(Math.abs(by - ay), Math.abs(bx - ax));
			}
		} else if (bx < ax) {// b点在西南或者西北方向
			if (by > ay) {// 西南
				return 90f + distance(Math.abs(bx - ax), Math.abs(by - ay));
			} else if (by < ay) {// 西北
				return 270f - distance(Math.abs(bx - ax), Math.abs(by - ay));
			}

		}
		// Reached only when a and b have the same coordinates.
		return 0f;

	}

	private float distance(float x, float y) {
		return (float) GeometryUtil.hypotenuse(x, y);
	}

	/**
	 * 根据索引值找到二维的坐标值(行,列)
	 * 
	 * @param index
	 * @return
	 */
	public int[] indexToPosition(int index) {
		int p[] = new int[2];
		// Index 5 gives row 1 and column 2.
		p[0] = index / 3;
		p[1] = index % 3;
		return p;
	}

	/**
	 * 通过屏幕触摸的坐标找到对应的格子
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	private Cell cellAt(float x, float y) {
		for (int i = 0; i < cells.length; i++) {
			for (int j = 0; j < cells[i].length; j++) {
				Cell cell = cells[i][j];
				// Returns the first dot, in row-major order, whose centre is within cellOffset of
				// the touch; a touch between dots gives null.
				if (GeometryUtil.isInCircle(cell.x, cell.y, cellOffset, (int) x, (int) y)) {
					return cell;
				}
			}
		}
		return null;
	}
	
	/**
	 * 清空已选的格子
	 */
	private void reset(){
		// reset also turns touch back on, and it can run on the Timer thread through
		// scheduleReset.
		for (Cell cell : selectedCells) {
			cell.state = Cell.STATE_NORMAL;
		}
		selectedCells.clear();
		enableTouch();
	}

	/**
	 * 得到当前格子的状态
	 * @param cell
	 * @return
	 */
	private int getCellState(Cell cell) {
		if (selectedCells.contains(cell)) {
			// With [0,1,2] selected and the finger over 0, the size is 3 and the last index is 2,
			// so this gives ERROR; over 2 it gives SELECTED. With only [0,1], revisiting 0 gives
			// SELECTED, so nothing changes.
			if(selectedCells.size() > 2 && selectedCells.get(selectedCells.size()-1).index != cell.index){
				return Cell.STATE_ERROR;
			}else{
				return Cell.STATE_SELECTED;
			}
		} 
		return Cell.STATE_NORMAL;
	}

	/**
	 * 添加选中的点
	 * 
	 * @param cell
	 */
	private void addCell(Cell cell) {
		selectedCells.add(cell);
	}

	/**
	 * 得到选择好的密码串
	 * 
	 * @return
	 */
	private String serializeSelected() {
		String string = "";
		// Cells 0, 4, 8, 5, 2 with the minimum of 5 give "0,4,8,5,2"; fewer cells give "".
		if(selectedCells.size()>=passwordMinLength){
			StringBuffer sb = new StringBuffer();
			for (Cell cell : selectedCells) {
				sb.append(",");
				sb.append(cell.index);
			}
			// Removes the comma added before the first index.
			string = sb.deleteCharAt(0).toString();
		}
		return string;
	}
	
	float touchX;
	float touchY;
	private int showData = -1;
	boolean drawingLine = false;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean state = false;
		if(enabled){
			state = true;
			// Cleared on every event, so the line to the finger shows only while an event sets it
			// again.
			drawingLine = false;
			Cell cell = null;
			float x = event.getX();
			float y = event.getY();
			boolean finished = false;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// 取消尚未执行的延时重置任务
					if(clearTask != null) {
						clearTask.cancel();
						clearTask = null;
						Log.d("task", "touch cancel()");
					}
					reset(); //重置图案
					cell = cellAt(x, y);
					if(cell != null){
						touching = true;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if(touching){
						cell = cellAt(x, y);
						if(cell == null){
							drawingLine = true;
							touchX = x;
							touchY = y;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					cell = cellAt(x, y);
					touching = false;
					finished = true;
					break;
			}
			// A dot not yet selected is marked and appended; the last dot is ignored; an earlier
			// dot in a path longer than two only moves the line to the finger.
			if(!finished && touching && cell != null){
				int state2 = getCellState(cell);
				if (state2 == Cell.STATE_ERROR) {
					drawingLine = true;
					touchX = x;
					touchY = y;
				} else if (state2 == Cell.STATE_NORMAL) {
					cell.state = Cell.STATE_SELECTED;
					addCell(cell);
				} else {
				}
			}
			if(finished){
				// A single dot counts as a tap and is cleared without an error.
				if (selectedCells.size() == 1) {
					reset();
				} else if (selectedCells.size() < passwordMinLength && selectedCells.size() > 0) {
					markError(); //标记错误
					resetAfterDelay(); //延时重置
					if(showData == -1){
						Toast.makeText(getContext(), ResourceUtils.getString(getContext(),R.string.passwrod_simple_repeat_product), Toast.LENGTH_SHORT).show();
					} else if(showData == 0){
						Toast.makeText(getContext(), ResourceUtils.getString(getContext(),R.string.lpsw_two_psw), Toast.LENGTH_SHORT).show();
					} else if(showData == 1){
						Toast.makeText(getContext(), ResourceUtils.getString(getContext(),R.string.lpsw_psw_erorr), Toast.LENGTH_SHORT).show();
					}else if(showData == 2){
					}
				} else if (onCompleteListener != null && selectedCells.size() >= passwordMinLength) {
					// Touch stays disabled after completion until a reset, so the caller must call
					// clearPassword, showError or scheduleReset after checking the pattern.
					disableTouch();
					onCompleteListener.onComplete(serializeSelected());
				}
			}
			postInvalidate();
		}
		return state;
	}

	/**
	 * 设置密保设置完成之后对结果进行验证 
	 * 
	 * @param onCompleteListener
	 */
	public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
		this.onCompleteListener = onCompleteListener;
	}

	/**
	 * @return 获取已经保存的密码
	 */
	public String getPassword(){
		// The pattern is stored under key "password" in a preferences file named after the runtime
		// class; the result is "" when nothing is saved.
		return getContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE).getString("password", "");
	}

	/**
	 * @return 是否有密码
	 */
	public boolean hasPassword(){
		return StringUtils.isNotEmpty(getPassword());
	}
	
	/**
	 * 验证输入的密码和当前保存的密码是否一致
	 * @return
	 */
	public boolean checkPassword(String password){
		boolean isCheck = false;
		// Input that StringUtils treats as empty is never matched and gives false.
		if(StringUtils.isNotEmpty(password)){
			isCheck = password.equals(getPassword());
		}else {
			L.log("NULL");
		}
		
		return isCheck; 
	}
	
	/**
	 * 保存当前的密码
	 * @param password
	 */
	public void savePassword(String password){
		SharedPreferences.Editor edit = getContext().getSharedPreferences(getClass().getName(), Context.MODE_PRIVATE).edit();
    	edit.putString("password", password);
		// commit writes the value before returning.
		edit.commit();
	}
	
	/**
	 * 清除已画的图案（保存的密码不变），可以重新画
	 */
	public void clearPassword(){
		// Clears only the drawn pattern, after clearDelay; the saved password stays.
		resetAfterDelay();
	}

	public void resetPassWord(String password){
		savePassword(password);
	}

	public void setPassword(String password){
		savePassword(password);
	}

	public boolean verifyPassword(String password){
		return checkPassword(password);
	}

	public int getPasswordMinLength() {
		return passwordMinLength;
	}

	public void setPasswordMinLength(int passwordMinLength) {
		this.passwordMinLength = passwordMinLength;
	}

	/**
	 * Either a grid dot or a temporary point at the finger; touch handling, markError and reset
	 * change its state.
	 */
	public class Cell {
		public static final int STATE_NORMAL = 0; //正常
		public static final int STATE_SELECTED = 1; //选中
		public static final int STATE_ERROR = 2; //错误
		public int state = STATE_NORMAL;
		public int index = 0;
		public float x;
		public float y;

		public Cell() {

		}
		
		public Cell(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	private void markError() {
		for (Cell cell : selectedCells) {
			cell.state = Cell.STATE_ERROR;
		}
	}
	
	public void showError(){
		// Turns the current pattern red and clears it after clearDelay.
		showErrorWithDelay(clearDelay);
	}
	
	public void showErrorWithDelay(long delay){
		for (Cell cell : selectedCells) {
			cell.state = Cell.STATE_ERROR;
		}
		scheduleReset(delay);
	}
	
	public void enableTouch(){
		enabled = true;
	}
	
	public void disableTouch(){
		enabled = false;
	}
	
	public void resetAfterDelay(){
		scheduleReset(clearDelay);
	}
	
	private Timer timer = new Timer();
	private TimerTask clearTask = null;
	public void scheduleReset(long delay){
		// Delays of 0 or 1 reset at once; longer delays replace any pending task, dim the lines,
		// and run reset on the Timer thread, where postInvalidate may be called.
		if(delay > 1){ //延时重置
			if(clearTask !=  null){
				clearTask.cancel();
			}
			pathAlpha = 130;
			postInvalidate();
			
			clearTask = new TimerTask() {
				@Override
				public void run() {
					reset(); //重置图案
					postInvalidate();
				}
			};
			timer.schedule(clearTask, delay);
		}else{
			//立即重置
			reset();
			postInvalidate();
		}
	}

	
	/**
	 * -1 (the default), 0 and 1 each select a toast for a too-short pattern; 2 shows none.
	 */
	public void setShowdata(int showdata) {
		this.showData = showdata;
	}

	/**
	 * 状态完成时候会调用
	 */
	public interface OnCompleteListener{
		public void onComplete(String password);
	}
}
