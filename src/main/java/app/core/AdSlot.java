package app.core;

/**
 * One ad slot read from the config file; appKey, appSecret and appTag are filled only for
 * user-registered slots (index 90).
 */
public class AdSlot {
    public int index = 0; // 광고 종류 (2: Adam, 4: AdMob, 90: 사용자 등록)
    public int period = 0; // 광고 표시 간격
    public int clearTime = 0; // 광고 지우기 시간
    public int time = 0; // 광고 응답 수신 시간(ms)
    public String appKey = null; //광고키
    public String appSecret = null; //시크리트키
    public String appTag = ""; //태그

    /**
     * ms is stored in time.
     */
    public AdSlot(int index, int period, int clearTime, int ms) {
        this.index=index; this.period= period; this.clearTime=clearTime; this.time= ms;
    }
    public AdSlot() {	}
    @Override
    public String toString() {
        return new StringBuilder().append("ADIndex:").append(index).append(",ADPeriod:").append(period).append(",ADClearTime:").append(clearTime).append(",ADTime:").append(time).toString();
    }
}
