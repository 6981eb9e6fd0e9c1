/*
 * Declares callback contracts: a generic observer that receives any object, plus nested playback
 * event notifications.
 */
package ir.ixveria.DrHeysamApp.helper;

public interface CallBacks {

    void callbackObserver(Object fileModel);

    public interface playerCallBack{
        public void onPlayingBegin();
        public void onPlayingPause();
        public void onItemClickOnItem(Integer selectedItemPosition);
        public void onPlayingEnd();

    }
}
