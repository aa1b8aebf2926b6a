/*
 * Draws a splash sequence held in static state. Four coloured triangles fly in one after another
 * through a simple perspective projection, and each is painted for good into an offscreen image
 * when it lands. Meanwhile the logo is revealed strip by strip behind a sweeping foreground image.
 * initialize must run first; after that, render and updateFade are called once per frame.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashAnimation {
	
	static int screenWidth; 
	static int screenHeight; 
	
	private static int frameCount = 0;
	
	
	static int startDelay;
	static int logoX, logoY, logoRight, logoWidth, logoHeight, clipX, fgX, stepSize;
	static int triX[][]; 
	static int triY[][]; 
	static int triSpeed[]; 
	static int triTimer[];
	static int ptX[]; 
	static int ptY[]; 
	static int perspective; 
	static int triColor[][]; 
	static int triBright[]; 
	static int centerX, centerY;
	static Image offscreen; 
	static Image logo; 
	static Image logoFg; 
	private static Graphics graphics;
	
	
	/**
	 * Holds six projected coordinates per triangle, recorded once when that triangle lands; -100
	 * marks a slot not yet recorded.
	 */
	static int savedEdges[]=new int[24];
	
	
	public static final void reset(){
		for(int i=0;i<24;i++) savedEdges[i]=-100;
		fadeCount=0;

		startDelay=40;
		stepSize=10;
		frameCount=0;
		// Vertex x and y per triangle; triSpeed acts as the depth term, and triTimer staggers the
		// starts by 10 frames each.
		triX = (new int[][] {
			{ -1248,  128, -1344 },
			{  1696, 1216,   288 },
			{  1376, -320,  1216 },
			{ -2240,-1344,  -448 }
		});
		triY = (new int[][] {
			{ -1920, -1408,  -896 },
			{ -1184,  -224, -1248 },
			{  1312,   576,   -96 },
			{   384,  -736,   544 }
		});
		triSpeed = new int[] { 2500, 2500, 2500, 2500 };
		triColor = (new int[][]{
			{ 4, 150, 209 },
			{ 220, 51, 69 },
			{ 242, 207, 63 },
			{ 66, 159, 91 }
		});
		triTimer = (new int[]{ 0, -10, -20, -30 });
		triBright = (new int[]{ 100, 100, 100, 100 });
	}
	
	private static final void layoutLogo()
	{
		logoWidth = logo.getWidth();
		logoHeight = logo.getHeight();
		logoX = (screenWidth - logoWidth) / 2;
		logoY = screenHeight * 55 / 100;
		clipX = logoX;
		fgX = logoX - logoFg.getWidth();
		logoRight = logoX + logoWidth;
		centerX = screenWidth >> 1;
		centerY = screenHeight * 44 / 100;
		// Clears the offscreen image to the background colour, so calling this again wipes the
		// landed triangles and the revealed logo.
		graphics  = offscreen.getGraphics();
		graphics.setColor(0x2b2a3c);
		graphics.fillRect(0,0,screenWidth,screenHeight);
		
	}
	
	public static final boolean initialize(int width, int height){
		reset();
		ptX = new int[triX[0].length];
		ptY = new int[triX[0].length];
		screenWidth=width;
		screenHeight=height;
		
		if (width > 150)
			perspective = 1200;
		else
			perspective = 860;
		offscreen = Image.createImage(screenWidth, screenHeight);
		try{
			logo = Image.createImage("/mlogol.png");
			logoFg = Image.createImage("/mlogoFg.png");
			layoutLogo();
			
		}catch(IOException ioe){
			return false;
		}
		return true;
	}
	
	public static final void render(Graphics screen){
		frameCount++;
		boolean drawnLogo = false;
		int clipDrawX = 0, clipDrawWidth = 0, i, j;
		// After startDelay, each frame copies one stepSize-wide strip of the logo into the
		// offscreen image and moves the foreground image right by the same amount, until it passes
		// the logo's right edge.
		if ((frameCount >= startDelay) && (fgX < logoRight)) {
			graphics.setClip(clipX, logoY, stepSize, logoHeight);
			graphics.drawImage(logo, logoX, logoY, Graphics.LEFT | Graphics.TOP);
			fgX += stepSize;
			clipX += stepSize;
			clipDrawX = Math.max(fgX, logoX);
			clipDrawWidth = Math.min(fgX + logoFg.getWidth(), logoRight) - clipDrawX;
			drawnLogo = true;
		}
		screen.setClip(0, 0, screenWidth, screenHeight);
		screen.drawImage(offscreen, 0, 0, Graphics.LEFT | Graphics.TOP);
		
		if (drawnLogo) {
			screen.setClip(clipDrawX, logoY, clipDrawWidth, logoHeight);
			screen.drawImage(logoFg, fgX, logoY, Graphics.LEFT | Graphics.TOP);
			screen.setClip(0, 0, screenWidth, screenHeight);
		}
		
		

		for (i = 0, j = triTimer.length; i < j; i++) {
			// The post-increment counts waiting triangles up toward zero; a timer below zero, or
			// at 1000 once the triangle has landed, is skipped.
			if (triTimer[i]++ < 0 || triTimer[i] >= 1000) {
				continue;
			}

			int[] poly = triX[i];
			int[] pox = triY[i];

			int kz = (triSpeed[i] * triSpeed[i]) >> 10;
			for (int k = poly.length - 1; k >= 0; k--) {
				// For triangle 0's first vertex at speed 2500, zz = 1521 + 3600 + 6103 = 11224,
				// giving an x offset of 1200 * -1248 / 11224 = -133; rising triSpeed pulls the
				// points toward the centre.
				int zz = ((poly[k] * poly[k]) >> 10) + ((pox[k] * pox[k]) >> 10) + kz;
				ptX[k] = centerX + (perspective * poly[k]) / zz;
				ptY[k] = centerY + (perspective * pox[k]) / zz;
			}
			int brightness = triBright[i];
			// Brightness scales each colour channel out of 1024; it rises by 50 per frame from 100
			// and is capped at 1024.
			screen.setColor((triColor[i][0] * brightness) >> 10, (triColor[i][1] * brightness) >> 10,
					(triColor[i][2] * brightness) >> 10);
			fillTriangle(screen, ptX[1], ptY[1], ptX[2], ptY[2], ptX[0], ptY[0]);
			brightness += 50;
			if (brightness > 1024) {
				brightness = 1024;
			}
			triBright[i] = brightness;
			triSpeed[i] = triSpeed[i] + 200;
			// After 34 frames the speed reaches 9300; the triangle then stops, and the shape
			// recorded on its first landing is painted into the offscreen image so it stays.
			if (triSpeed[i] > 9200) {
				triTimer[i] = 1000;
				
				if(savedEdges[i*6]==-100){
					savedEdges[i*6]=ptX[1];
					savedEdges[i*6+1]=ptY[1];
					savedEdges[i*6+2]=ptX[2];
					savedEdges[i*6+3]=ptY[2];
					savedEdges[i*6+4]=ptX[0];
					savedEdges[i*6+5]=ptY[0];
				}
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.setColor((triColor[i][0] * brightness) >> 10, (triColor[i][1] * brightness) >> 10, (triColor[i][2] * brightness) >> 10);
				fillTriangle(graphics,savedEdges[i*6],savedEdges[i*6+1],savedEdges[i*6+2],savedEdges[i*6+3],savedEdges[i*6+4],savedEdges[i*6+5]);
			
			}
				
			
		}

		
			
	}
	public static final void fillTriangle(final Graphics g, final int StartForX,
			final int startForY, final int endForX, final int endForY, final int px,
			final int py) {
		int z, z2;
		int sx2 = endForX;
		int sy2 = endForY;
		int sx3 = px;
		int sy3 = py;

		// fills the triangle as a fan of lines from the first point to each point of the opposite edge
		if (Math.abs(sx3 - endForX) > Math.abs(sy3 - endForY)) {
			if (endForX > sx3) {
				z = sx2;
				z2 = sy2;
				sx2 = sx3;
				sy2 = sy3;
				sx3 = z;
				sy3 = z2;
			}
			int dx2x3 = sx3 - sx2;
			int y = sy2;
			for (int x = sx2; x <= sx3; x++) {
				g.drawLine(StartForX, startForY, x, y);
				y = sy3 - (sy3 - sy2) * (sx3 - x) / dx2x3;
			}
		} else {
			if (endForY > sy3) {
				z = sx2;
				z2 = sy2;
				sx2 = sx3;
				sy2 = sy3;
				sx3 = z;
				sy3 = z2;
			}
			int dy2y3 = sy3 - sy2;
			int x = sx2;
			for (int y = sy2; y <= sy3; y++) {
				g.drawLine(StartForX, startForY, x, y);
				x = sx3 - (sx3 - sx2) * (sy3 - y) / dy2y3;
			}
		}
	}
	
	private static int fadeCount;

	public static final boolean updateFade(){
	
		frameCount++;
		// Counts frames only once the last triangle has landed; on the eleventh such call it
		// resets the state, clears the offscreen image and returns true.
		if(triSpeed[3]>9200){
			fadeCount++;
			if(fadeCount>10){
			reset();
			layoutLogo();
			return true;
			}
		}
		return false;
	}
	
	public static final void release() {
		logoFg=null;
		logo=null;
		offscreen=null;
		savedEdges=null;
		
		
	}
	

	
}
