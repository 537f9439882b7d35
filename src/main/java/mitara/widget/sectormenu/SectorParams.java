package mitara.widget.sectormenu;

import android.content.Context;

import java.util.List;

/**
 * 
 *  Defining a parameter class
 * 
 */
public class SectorParams {
    
    // Menu direction angles
     public static double HORIZONTAL_DOWN_DIRECTION_ANGLE=270;
    
     public static double HORIZONTAL_UP_DIRECTION_ANGLE=90;
     
     public static double VERTICAL_LEFT_DIRECTION_ANGLE=0;
     
     public static double VERTICAL_RIGHT_DIRECTION_ANGLE=180;
    
    //Distance an icon moves out when it is enlarged
    public static  int RADIUS_OF_AMPLIFICATION=310;
    
    //The world textView position 
     public static int OFFSET=100;
    
    
     //The view is removed controlled by the animation run duration 
    public static int  DISMISS_ANIMATOR_DURATION=10;
    
    //View to display animation execution time
    public static  int  ANIMATOR_DURATION=250;
    
    //The current Angle 
    public static  double ANGLE=90;  
    
    //The angle of adjustment  
    public static  double ADJUSTMENT_ANGLE=10;
   
    //View of the gap from the boundary 
    public static int BOUNDARY_GAP=6;
    
    //The main fan radius of  menu 
    public static int SMALL_MENU_RADIUS=60;
    
    //Click the mobile phone to trigger the main menu start time interval duration
    public static long COUNTDOWNTIME=5000;
    
    //The current number of icons
    public static int ICON_QUANTITY=0;
    
    //Maximum number of top-level menu
    public static int ICON_MAX_NUM=5;
    
    //Primary menu and secondary menu the difference in the number of 
    public static int times=0;  
    
    /**
     * 0 means the menu is away from the edges. Otherwise it holds one of the corner or edge flags
     * below, as set by getAngle. SectorLayout checks it to decide whether to consume touches.
     */
    public static int sectorLayoutMoveType=0;
    
    //Vibration switch
    public static boolean CAN_VIBRATE=true;
    
    //The total height of the screen
    public static int totalHeight=0;
    
    //The total width of the screen
    public static int totalWidth=0;
    
    //Record fan Layout the upper-left corner of the screen can remove the tag
    public  final static  int UPPER_LEFT_CORNER=1;
    
    //Record fan Layout the upper right corner of the screen can remove the tag
    public  final static  int UPPER_RIGHT_CORNER=2;
    
    //Record fan Layout the lower-left corner of the screen can remove the tag
    public  final static  int LOWER_LEFT_CORNER=3;
    
    //Record fan Layout the lower right corner of the screen can remove the tag
    public  final static  int LOWER_RIGNHT_CORNER=4;
    
    //Record fan Layout can be removed under flag border
    public  final static  int BOTTOM_EDGE=5;
    
    //Record fan Layout can be removed below the header flag
    public  final static  int TOP_EDGE=6;
    
    //Record fan Layout can be removed left border flag
    public  final static  int LEFT_EDGE=7;
    
    //Record fan Layout can be removed flag right border
    public  final static  int RIGHT_EDGE=8;
    
    //Mobile phone force pressure
    public static float FORCE_PRESSURE=0.6f;
    
    //The touch point only distance from IconView location within these are considered to touch he Icon View
    public static int CLEARANCE=9;
    
    /**
     * According to the press position to get menu corresponding Angle
     * @param context
     * @param touchX
     * @param touchY
     * @param offsetX
     * @param offsetY
     * @return the menu angle, also stored in ANGLE
     */
    public static double getAngle(Context context, float touchX, float touchY, int offsetX, int offsetY) {
        int totalHeightLocal=totalHeight;
        int totalWidthLocal=totalWidth;
        // The radius is half the arc distance. It is widened by 30 px when there are fewer than
        // three icons, so a small fan is not judged as too tight against an edge.
        int distance = getDistance(offsetX, offsetY)/2;
        if(ICON_QUANTITY<3){
            distance+=30;
        }
        double radius = (double) distance;
        // Right half of the screen. If there is at least a radius of room to the right edge, the
        // fan opens straight up or down. Otherwise the angle is tilted from the arc-cosine of the
        // room that is left.
        if (touchX > totalWidthLocal / 2) {
            float sideDistance = totalWidthLocal - touchX;
            double dis=sideDistance;
            if(dis>=radius){
                // The fan opens upward only if the touch is lower than offsetX + offsetY plus the
                // status bar. Nearer the top, it opens downward.
                if(touchY>offsetX+offsetY+SectorUtils.getStatusBarHeight(context)){
                    if(totalHeightLocal-touchY < offsetY){
                        sectorLayoutMoveType=BOTTOM_EDGE;
                    }else{
                        sectorLayoutMoveType=0;
                    }
                    ANGLE=getAngleByIconNum(HORIZONTAL_UP_DIRECTION_ANGLE);
                }else{
                    if(touchY<offsetY+SectorUtils.getStatusBarHeight(context)){
                        sectorLayoutMoveType=TOP_EDGE;
                    }else{
                        sectorLayoutMoveType=0;
                    }
                    ANGLE=getAngleByIconNum(HORIZONTAL_DOWN_DIRECTION_ANGLE);
                }
            }else if(touchY>offsetX+offsetY+SectorUtils.getStatusBarHeight(context)){
                // acos of the remaining side room over the radius. For example, 50 px of room with
                // a radius of 100 gives 60 degrees, so the base angle is 150 before the icon-count
                // shift.
                double angle=Math.toDegrees(Math.acos(dis/radius));
                double value=touchY+((float)Math.sin(Math.toRadians(angle)))*distance;
                // If the tilted arc would go past the bottom of the screen, fall back to the fixed
                // corner angle of 135 degrees.
                if(value>totalHeightLocal){
                    ANGLE=getAngleByIconNum(135);
                    sectorLayoutMoveType=LOWER_RIGNHT_CORNER;
                }else{
                    if (sideDistance > offsetY) {
                        if(ICON_QUANTITY==ICON_MAX_NUM){
                            angle=angle+ADJUSTMENT_ANGLE;
                        }
                        sectorLayoutMoveType=0;
                        angle=angle+HORIZONTAL_UP_DIRECTION_ANGLE;
                    } else{
                        if(ICON_QUANTITY==ICON_MAX_NUM){
                            angle=VERTICAL_RIGHT_DIRECTION_ANGLE;
                        }else{
                            angle=angle+HORIZONTAL_UP_DIRECTION_ANGLE;
                        }
                        sectorLayoutMoveType=RIGHT_EDGE;
                    }
                    ANGLE=getAngleByIconNum(angle);
                }
            } else {
                ANGLE=getAngleByIconNum(225);
                sectorLayoutMoveType=UPPER_RIGHT_CORNER;
            }
        } else if (touchX >= radius) {
            sectorLayoutMoveType=0;
            if(touchY>offsetX+offsetY+SectorUtils.getStatusBarHeight(context)){
                if(totalHeightLocal-touchY <= offsetY){
                    sectorLayoutMoveType=BOTTOM_EDGE;
                }else{
                    sectorLayoutMoveType=0;
                }
                ANGLE=getAngleByIconNum(HORIZONTAL_UP_DIRECTION_ANGLE);
            }else{
                if(touchY<offsetY+SectorUtils.getStatusBarHeight(context)){
                    sectorLayoutMoveType=TOP_EDGE;
                }else{
                    sectorLayoutMoveType=0;
                }
                ANGLE=getAngleByIconNum(HORIZONTAL_DOWN_DIRECTION_ANGLE);
            }
        } else if(touchY>offsetX+offsetY+SectorUtils.getStatusBarHeight(context)){
            float floatRadius=distance;
            // Left-side mirror of the case above, using asin(touchX / radius). touchX < radius
            // holds here, so the asin argument stays below 1.
            double angle=Math.toDegrees(Math.asin(touchX/floatRadius));
            int value=(int)(touchY+((float)Math.cos(Math.toRadians(angle)))*floatRadius);
            if(value>totalHeightLocal){
                ANGLE=getAngleByIconNum(45);
                sectorLayoutMoveType=LOWER_LEFT_CORNER;
            }else{
                if (touchX > offsetY) {
                    if(ICON_QUANTITY==ICON_MAX_NUM){
                        angle=angle-ADJUSTMENT_ANGLE;
                    }
                    sectorLayoutMoveType=0;
                }else{
                    if(ICON_QUANTITY==ICON_MAX_NUM){
                        angle=VERTICAL_LEFT_DIRECTION_ANGLE;
                    }
                    sectorLayoutMoveType=LEFT_EDGE;
                }
                ANGLE=getAngleByIconNum(angle);
            }
        } else {
            ANGLE=getAngleByIconNum(315);
            sectorLayoutMoveType=UPPER_LEFT_CORNER;
        }
        return ANGLE;
    }
    
    /**
     *  according to the number of icon to adjust angle
     */
    public static double getAngleByIconNum(double angle){
        return angle+22.5*(ICON_MAX_NUM-ICON_QUANTITY);
    }
    
    /**
     * in a fixed position in the screen, by obtaining the height and width of the 
     *view obtained and two images as the length of the small arc 
     */
    public static int getDistance(int offsetX, int offsetY) {
        double distance = 2 * (offsetX + offsetY);
        return   (int) (distance * Math.sin(Math.toRadians(90 - 22.5 * (ICON_MAX_NUM - ICON_QUANTITY))));
    }
    
    /**
     * A null list counts as zero icons. This value drives all of the angle and distance arithmetic
     * above.
     */
    public static void setIconQuantity(List applicationLists){
        ICON_QUANTITY=applicationLists==null?0:applicationLists.size();
    }
}
