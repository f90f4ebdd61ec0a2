import ddf.minim.AudioInput;
import ddf.minim.Minim;
import ddf.minim.analysis.FFT;

import processing.core.PApplet;

// Draws a live colour spectrogram of the default line in, with logarithmically spaced frequency bins.
// Press the space bar to pause and resume the display.
public class LiveSpectrogram_logf extends PApplet {

Minim minim;
AudioInput sound;
FFT fft;

int colmax = 900; // width of the waterfall in columns
int rowmax = 192; // maximum number of frequency rows drawn
int labelwidth = 80;	 // for frequency labels
int lastrow;
int bufferSize = 2048;
int minBW = 80;			// bandwidth of the lowest log average band
int binsPerOct = 24;	// log average bands per octave
int pixelsPerBin = 2;	// vertical expansion
int[][] sgram = new int[rowmax][colmax];
int col = 0;
int leftedge = 1;
int lastmillis;
boolean paused = false;

int CTSIZE = 64;
int[][] colortable = {
    {10,0,0},{21,0,0},{31,0,0},{42,0,0},{53,0,0},{63,0,0},{74,0,0},{85,0,0},{95,0,0},{106,0,0},{116,0,0},{127,0,0},{138,0,0},{148,0,0},{159,0,0},{170,0,0},{180,0,0},{191,0,0},{201,0,0},{212,0,0},{223,0,0},{233,0,0},{244,0,0},{255,0,0},
    {255,10,0},{255,21,0},{255,32,0},{255,42,0},{255,53,0},{255,64,0},{255,74,0},{255,85,0},{255,96,0},{255,106,0},{255,117,0},{255,128,0},{255,138,0},{255,149,0},{255,160,0},{255,170,0},{255,181,0},{255,192,0},{255,202,0},{255,213,0},{255,224,0},{255,234,0},{255,245,0},{255,256,0},
    {255,256,16},{255,256,32},{255,256,48},{255,256,64},{255,256,80},{255,256,96},
    {255,256,112},{255,256,128},{255,256,144},{255,256,160},{255,256,176},{255,256,192},
    {255,256,208},{255,256,224},{255,256,240},{255,256,256}};
 
public void setup() 
{
  size(colmax+labelwidth, rowmax*pixelsPerBin, JAVA2D);
  textMode(SCREEN);
  minim = new Minim(this);
  sound = minim.getLineIn(Minim.MONO, bufferSize);
  fft = new FFT(sound.bufferSize(), sound.sampleRate());
  fft.window(FFT.HAMMING);
  fft.logAverages(minBW, binsPerOct);
  println("Num bins = " + fft.avgSize());
  // Keeps drawing within the rows of sgram when there are more bands than rowmax.
  lastrow = min(rowmax, fft.avgSize());
  lastmillis = millis();
  // At 44100 Hz this is about 21.5 frames per second, about 46 ms each.
  frameRate(sound.sampleRate() / sound.bufferSize());	// one frame per audio buffer
  println("Target frame period = " + round(1000*sound.bufferSize()/sound.sampleRate()) + " ms");
} // end of setup()
 
// Draws count columns of the_array, starting at column start, at horizontal position xloc.
public void drawPart(int[][] the_array, int start, int count, int xloc) {
  for (int x = 0; x < count; x++) {
    for (int y = 0; y < lastrow; y++ ) {
      int colvalue = the_array[y][x+start];
      // The level is scaled to 64 colours and clamped; 128 gives 32, while 300 gives 75, clamped
      // to 63.
      int colour_true_index = min(CTSIZE-1,CTSIZE*colvalue/256);	// get actual colour
      stroke(colortable[colour_true_index][0],colortable[colour_true_index][1],colortable[colour_true_index][2]); 
      line(xloc+x,height-(y*pixelsPerBin),xloc+x,height-((y+1)*pixelsPerBin)); 
    } // end of inner 'bin' loop, bottom to top
  }
}	//end of drawPart


// Maps a frequency to the index of its log average band.
public int myFreqToIndex(double freq) {
  // The result is truncated toward zero; 100 Hz gives 24*log2(2.25), about 28.1, so band 28.
  return (int)(binsPerOct * Math.log(freq/minBW * 1.8f) / Math.log(2.0));
}
 
public void draw() {
    if (!paused){
    background(0);						//erase waterfall to black
    stroke(255);					// foreground line colour (also label lines)

    // get fft bins
    fft.forward(sound.mix);
    for (int x = 0; x < lastrow; x++){
      // An average of 1 gives about 118; averages below 1/30, including 0, clamp to 0.
      double bvalue = Math.max(0.0, 80.0 * Math.log10(30.0f * fft.getAvg(x)));		// scaled level, never negative, used as colortable index
      sgram[x][col] = (int) Math.round(bvalue);
    }
    
    col++;
    if(col == colmax){
      col = 0;		//reset
    }
    //plot old order, left to right
    drawPart(sgram, leftedge, colmax-leftedge, 0);
    
    drawPart(sgram, 0, leftedge, colmax - leftedge);
 
    // leftedge must keep pace with col, so both wrap at colmax on the same frame.
    leftedge++;
    if(leftedge == colmax){
      leftedge = 0;		//reset
    }
    
    //draw freq axis
    int axisx = colmax+2;	// freq axis horizontal offset / base of tally marks
    stroke(255);
    line(axisx,0,axisx,height);		// vertical frequency axis
    textAlign(LEFT,CENTER);
    // Labels sit one octave apart, from 100 Hz up to just below half the sample rate.
    for (double freq = 100; freq < sound.sampleRate()/2; freq*=2) {
      int yloc = height - myFreqToIndex(freq) * pixelsPerBin;
      line(axisx,yloc,axisx+3,yloc);
      text(Math.round(freq) + " Hz", axisx +5, yloc);
    }   
    }//paused
} // end of draw
 
 public void keyPressed() {
  //freeze the display
  if ( key == ' ' ) {paused = !paused;}
}
 
@Override
public void dispose()
{
	sound.close();			// close the input
	minim.stop();
  super.dispose();
}
   
static public void main(String args[]) {
		PApplet.main(new String[] { "--bgcolor=#FFFFFF" , "LiveSpectrogram_logf" });
    }
}
