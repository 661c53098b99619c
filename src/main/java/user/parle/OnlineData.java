/*
 * Serializable holder for four string lists that OnlineDataReader and OnlineDataWriter save and
 * load as one object. The setters keep the caller's list objects and the getters return those same
 * objects, so changes made to a list through either side show in the stored data.
 */
package user.parle;

import java.io.Serializable;
import java.util.ArrayList;

public class OnlineData implements Serializable{
	
    /**
     * Keeping this fixed lets files written earlier still load after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;
	
	private ArrayList<String> villName;
	private ArrayList<String> villCode;
	private ArrayList<String> loanName;
	private ArrayList<String> loanCode;
	
	public ArrayList<String> getVillName() {
		return villName;
	}
	public void setVillName(ArrayList<String> villName) {
		this.villName = villName;
	}
	public ArrayList<String> getVillCode() {
		return villCode;
	}
	public void setVillCode(ArrayList<String> villCode) {
		this.villCode = villCode;
	}
	public ArrayList<String> getLoanName() {
		return loanName;
	}
	public void setLoanName(ArrayList<String> loanName) {
		this.loanName = loanName;
	}
	public ArrayList<String> getLoanCode() {
		return loanCode;
	}
	public void setLoanCode(ArrayList<String> loanCode) {
		this.loanCode = loanCode;
	}
}
