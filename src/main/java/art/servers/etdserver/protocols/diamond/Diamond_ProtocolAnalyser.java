/*
 * Decodes and builds framed int messages for a traffic counter and turns its text replies into
 * device model data. createMessage wraps a payload between two FLAG_CHAR values with a one-byte
 * additive checksum from crc. getData undoes that framing and removes MASK_CHAR escapes. The
 * analyse methods either check short replies for a marker string or pass the reply text to table,
 * directory and vehicle parsers. analyseRetrieveFileDataContent takes a downloaded binned file
 * plus the speed bin table and, for each period newer than the stored status, builds a status with
 * per-lane speed and length counts, derived figures and cleared alarms, then hands it to the
 * shared model.
 */
package art.servers.etdserver.protocols.diamond;

import art.library.interop.serialization.Serialization;
import art.library.model.devices.Device;
import art.library.model.devices.etd.Etd;
import art.library.model.devices.etd.EtdInformation;
import art.library.model.devices.etd.EtdStatus;
import art.library.model.devices.etd.information.EtdClassification;
import art.library.model.devices.etd.information.EtdInformationLane;
import art.library.model.devices.etd.information.EtdInformationSection;
import art.library.model.devices.etd.status.EtdStatusLane;
import art.library.model.devices.etd.status.EtdStatusVehicle;
import art.servers.etdserver.Shared;
import art.servers.etdserver.controller.ControllerEtd;
import art.servers.etdserver.protocols.diamond.configuration.DIAMOND_LengthBinnedData;
import art.servers.etdserver.protocols.diamond.configuration.DIAMOND_SpeedBinnedData;
import art.servers.etdserver.protocols.diamond.file.DIAMOND_Binned;
import art.servers.etdserver.protocols.diamond.file.DIAMOND_File;
import art.servers.etdserver.protocols.diamond.files.DIAMOND_Directory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * All members are static and the class holds no state, so no instance or call order is needed,
 * except that analyseRetrieveFileDataContent needs bin tables parsed earlier by the table methods.
 */
public class Diamond_ProtocolAnalyser {
	
	/**
	 * Escape value inside a frame: followed by 0x5D it stands for itself, followed by 0x5E it
	 * stands for FLAG_CHAR.
	 */
	public static final int MASK_CHAR=0x7D; // }
	/**
	 * Frame delimiter, placed at both ends by createMessage.
	 */
	public static final int FLAG_CHAR=0x7E; // ~

	/**
	 * Returns the payload of a full frame (flag, payload, checksum, flag) by copying length-3
	 * values from index 1, which drops the opening flag and the trailing checksum and flag, then
	 * unescaping them. For the frame ~,a,b,crc,~ the copy is a,b. A frame shorter than 3 values
	 * gives a negative array size and throws.
	 */
	public static int[] getData(int command[]) {
		int result[] = new int[command.length-3];
		System.arraycopy(command,1,result,0,result.length);
		return unapplyMask(result);
	}

	/**
	 * Replaces each two-value escape with the single value it stands for. The first and last
	 * values are copied as they are and are never read as the start of an escape.
	 */
	public static int[] unapplyMask(int command[]) {
		
		try {
			// Output size assumes each MASK_CHAR swallows the value after it, so
			// [0x41,0x7D,0x5E,0x42] gives 3.
			int newlength=0;
			for(int i=0;i<command.length;i++) {
				if(command[i]==MASK_CHAR) newlength--;
				newlength++;
			}
			int result[] = new int[newlength];
			int index=0;
			// An empty input throws here, and the catch then returns the input array unchanged.
			result[index++]=command[0];
			// On an escape the decoded value is written and i++ skips the second value of the
			// pair; on the example above 0x7D,0x5E becomes 0x7E, giving [0x41,0x7E,0x42].
			for(int i=1;i<command.length-1;i++) {
				if(command[i]==MASK_CHAR) {
					if(command[i+1]==0x5D) result[index++]=MASK_CHAR;
					else if(command[i+1]==0x5E) result[index++]=FLAG_CHAR;
					i++;
				} else {
					result[index++]=command[i];
				}
			}
			result[index++]=command[command.length-1];
			return result;
		} catch(Exception e) { return command; }
	}

	/**
	 * Frames a payload as FLAG_CHAR, payload values, checksum, FLAG_CHAR, so the result is 3
	 * longer than the input; no escaping is applied to the payload or the checksum.
	 */
	public static int[] createMessage(int command[],int crc) {
		int result[] = new int[command.length+3];
		int index=0;
		result[index++]=FLAG_CHAR; // ~
		for(int i=0;i<command.length;i++) result[index++]=command[i];
		result[index++]=crc; // crc
		result[index++]=FLAG_CHAR; // ~
		return result;
	}

	/**
	 * Checksum is the sum of all values modulo 256, e.g. {0x80,0x90} sums to 0x110 and gives 0x10;
	 * an empty input gives 0.
	 */
	public static int crc(int command[]) {
		int crc=0;
		for(int i=0;i<command.length;i++) crc += command[i];
		return crc%256;
	}

	/**
	 * Succeeds when "OK" appears anywhere in the reply text, otherwise throws.
	 */
	public static void analyseSendPasswordResponse(Diamond_Message message) throws Exception {
		String response=message.getResponseString();
		if(response.indexOf("OK")<0) throw new Exception("Error sending counter password");
	}

	/**
	 * Same check as the password reply, with "M01" as the required marker.
	 */
	public static void analyseStartMonitorTrafficDataResponse(Diamond_Message message) throws Exception {
		String response=message.getResponseString();
		if(response.indexOf("M01")<0) throw new Exception("Error starting monitor traffic data");
	}

	/**
	 * Parsing of the length bin table is done by DIAMOND_LengthBinnedData, which also receives the
	 * firmware version passed in by the caller.
	 */
	public static DIAMOND_LengthBinnedData analyseGetLengthBinTableResponse(String firmwareversion,Diamond_Message message) throws Exception {
		DIAMOND_LengthBinnedData lenghtBinnedData=new DIAMOND_LengthBinnedData(firmwareversion,message.getResponseString());
		return lenghtBinnedData;
	}

	/**
	 * The table parsed here supplies the per-bin avgSpeed values used to average lane speeds in
	 * analyseRetrieveFileDataContent.
	 */
	public static DIAMOND_SpeedBinnedData analyseGetSpeedBinTableResponse(Diamond_Message message) throws Exception {
		DIAMOND_SpeedBinnedData speedBinnedData=new DIAMOND_SpeedBinnedData(message.getResponseString());
		return speedBinnedData;
	}

	/**
	 * Unlike the length table, the firmware version here comes from the device's own information.
	 */
	public static DIAMOND_Directory analyseGetFilesDirectoryResponse(Etd etd,Diamond_Message message) throws Exception {
		DIAMOND_Directory directory=new DIAMOND_Directory(etd.getDeviceInformation().firmwareVersion,message.getResponseString());
		return directory;
	}

	/**
	 * Parses a multi-line vehicle reply into one EtdStatusVehicle per detection line. Lines
	 * failing isVehicleDetection are skipped; each kept line is split on spaces and every token is
	 * classified by its content, so token order does not matter. A vehicle is added even when some
	 * fields were never found, leaving those at their defaults. Parse errors reach the caller.
	 */
	public static List<EtdStatusVehicle> analyseVehicleResponse(Etd device,String response) throws Exception {
		try {
			List<EtdStatusVehicle> lvehicle=new ArrayList<EtdStatusVehicle>();
			StringTokenizer strtokVehicles = new StringTokenizer(response,"\n");
			int countVehicles=strtokVehicles.countTokens();
			for(int c=0;c<countVehicles;c++) {
				String svehicle=strtokVehicles.nextToken();
				if(isVehicleDetection(svehicle)==false) continue;
				EtdStatusVehicle vehicle=new EtdStatusVehicle();
				StringTokenizer strtok = new StringTokenizer(svehicle," ");
				int count=strtok.countTokens();
				for(int i=0;i<count;i++) {
					String token=strtok.nextToken();
					// A token with a colon but no dot is the lane, e.g. "*2:" becomes 2 once the
					// asterisk and colon are removed.
					if(token.indexOf(":")>-1 && token.indexOf(".")<0) {
						vehicle.lane=Integer.parseInt(token.replaceAll("\\*","").replaceAll(":",""));
					} else if(token.indexOf(":")>-1 && token.indexOf(".")>-1) {
						String stime=token+"0";
						StringTokenizer strtokTime = new StringTokenizer(stime,":");
						int hour=Integer.parseInt(strtokTime.nextToken());
						int min=Integer.parseInt(strtokTime.nextToken());
						String ssec=strtokTime.nextToken();
						StringTokenizer strtokSeconds = new StringTokenizer(ssec,".");
						int seconds=Integer.parseInt(strtokSeconds.nextToken());
						int milliseconds=Integer.parseInt(strtokSeconds.nextToken());
						// The time carries no date, so it is placed on the current day.
						Calendar calCurrent=Calendar.getInstance();
						calCurrent.setTimeInMillis(System.currentTimeMillis());
						// Just after midnight a 23:xx time belongs to the previous day; setting
						// day of month minus one relies on the lenient default Calendar to roll a
						// day of 0 back into the previous month.
						if(calCurrent.get(Calendar.HOUR_OF_DAY)==0 && hour==23) {
							Calendar cal=Calendar.getInstance();
							cal.setTimeInMillis(calCurrent.getTimeInMillis());
							cal.set(Calendar.DAY_OF_MONTH,cal.get(Calendar.DAY_OF_MONTH)-1);
							cal.set(Calendar.HOUR_OF_DAY,hour);
							cal.set(Calendar.MINUTE,min);
							cal.set(Calendar.SECOND,seconds);
							cal.set(Calendar.MILLISECOND,milliseconds);
							vehicle.timestamp=cal.getTimeInMillis();
						} else {
							Calendar cal=Calendar.getInstance();
							cal.setTimeInMillis(calCurrent.getTimeInMillis());
							cal.set(Calendar.HOUR_OF_DAY,hour);
							cal.set(Calendar.MINUTE,min);
							cal.set(Calendar.SECOND,seconds);
							cal.set(Calendar.MILLISECOND,milliseconds);
							vehicle.timestamp=cal.getTimeInMillis();
						}
					} else if(token.indexOf("kph")>-1) {
						// Speed token such as "87.5kph"; the number before the unit is read as a
						// double.
						vehicle.speed=Double.parseDouble(token.substring(0,token.indexOf("kph")));
					} else if(token.indexOf("cm")>-1) {
						// Length token such as "450cm", read as an integer.
						vehicle.length=Integer.parseInt(token.substring(0,token.indexOf("cm")));
					} else if(token.indexOf("SnMis")>-1) {
						// A token containing "SnMis" zeros speed, length and axles and empties the
						// axle spacings, overriding whatever earlier tokens on the line set.
						vehicle.speed=0;
						vehicle.length=0;
						vehicle.axles=0;
						vehicle.axlesSpacing=new int[0];
					} else if(token.indexOf("S#")>-1) {
					} else if(token.indexOf("L#")>-1) {
					}
				}
				lvehicle.add(vehicle);
			}
			return lvehicle;
		} catch(Exception e) { throw e; }
	}

	/**
	 * Turns a downloaded binned file into one status update per measurement period. etdoriginal is
	 * the stored device, read for its newest measurement time and passed as the update target; etd
	 * is the template cloned for each period. Each new period gets lane counts from the file,
	 * sections and total through Shared, derived figures and cleared alarms, and is passed to
	 * Shared.model.updateDevice. Returns true when at least one period was stored; if none was,
	 * etd itself is pushed with its alarms cleared.
	 */
	public static boolean analyseRetrieveFileDataContent(Etd etdoriginal,Etd etd,DIAMOND_File file,DIAMOND_LengthBinnedData lengthBinnedData,DIAMOND_SpeedBinnedData speedBinnedData) throws Exception {
		long millis=System.currentTimeMillis();
		boolean delete=false;
		EtdInformation information=etd.getDeviceInformation();
		
		// Only periods present in all three lists are processed, e.g. 12 timestamps, 12 speed rows
		// and 11 length rows give 11.
		int periods=file.ltimestamps.size();
		periods=Math.min(periods,file.lbinnedSpeed.size());
		periods=Math.min(periods,file.lbinnedLength.size());
		
		// The relation tables are built once and shared by every period and lane.
		DiamondLengthRelation lengthRelations8[]=createLengthRelations8();
		DiamondLengthRelation lengthRelations9[]=createLengthRelations9();
		DiamondLengthRelation lengthRelations11[]=createLengthRelations11();

		Shared.println(etd.information.name,"1.ANALYSE: #periods: "+periods+" - DIF: "+(System.currentTimeMillis()-millis));

		for(int i=0;i<periods;i++) {
			// An exception in one period is printed and the loop moves on to the next period.
			try {
				EtdStatus statusOriginal=etdoriginal.getDeviceStatus();
				// The stored last measurement time is read again on each pass, after any earlier
				// period has been handed to updateDevice.
				long lastTimestamp=Device.getTimestamp(statusOriginal.getMeasurementTimestamp());

				// A file timestamp is the period start, so the period end is start plus the period
				// in seconds; with a 60-second period, 10:00:00 gives 10:01:00. Periods ending at
				// or before the stored measurement are skipped.
				long timestampPeriod=file.ltimestamps.get(i).longValue()+etd.getDeviceInformation().period*1000L;
				if(timestampPeriod>lastTimestamp) {

				Shared.println(etd.information.name,"2.ANALYSE: period["+i+"] LAST: "+new Date(lastTimestamp).toString()+" PERIOD: "+new Date(timestampPeriod).toString()+" - DIF: "+(System.currentTimeMillis()-millis));

				Etd etdData=(Etd)Serialization.clone(etd);
				EtdStatus status=etdData.getDeviceStatus();
				// status.period takes the configured period in seconds, the same value used for
				// the period end above.
				status.period=etdData.getDeviceInformation().period;

				// The lane list is made to match the configured lanes: missing entries are
				// appended with numbers from the configuration and zeroed arrays sized to the
				// length and speed classifications, and surplus entries are removed from the end.
				if(status.llane.size()<information.lLane.size()) {
					for(int f=status.llane.size();f<information.lLane.size();f++) {
						EtdStatusLane laneStatus=new EtdStatusLane();
						laneStatus.number=information.lLane.get(f).number;
						laneStatus.totalMeasurements=1;
						laneStatus.correctMeasurements=1;
						laneStatus.lengths=new int[information.lLengthClassification.size()];
						laneStatus.speeds=new int[information.lSpeedClassification.size()];
						laneStatus.speedxlength=new int[information.lSpeedClassification.size()][information.lLengthClassification.size()];
						status.llane.add(laneStatus);
					}
				} else if(status.llane.size()>information.lLane.size()) {
					for(int f=status.llane.size()-1;f>=information.lLane.size();f--) {
						status.llane.remove(status.llane.size()-1);
					}
				}
				// Every lane is reset for the new period. Arrays whose size no longer matches the
				// classifications are reallocated; the speed-by-length matrix is replaced first
				// because its check reads the old sizes of lengths and speeds.
				for(int f=0;f<status.llane.size();f++) {
					EtdStatusLane laneStatus=status.llane.get(f);
					laneStatus.totalMeasurements=1;
					laneStatus.correctMeasurements=1;
					if(laneStatus.lengths.length!=information.lLengthClassification.size() || laneStatus.speeds.length!=information.lSpeedClassification.size()) {
						laneStatus.speedxlength=new int[information.lSpeedClassification.size()][information.lLengthClassification.size()];
					}
					if(laneStatus.lengths.length!=information.lLengthClassification.size()) laneStatus.lengths=new int[information.lLengthClassification.size()];
					if(laneStatus.speeds.length!=information.lSpeedClassification.size()) laneStatus.speeds=new int[information.lSpeedClassification.size()];
					for(int j=0;j<laneStatus.lengths.length;j++) laneStatus.lengths[j]=0;
					for(int j=0;j<laneStatus.speeds.length;j++) laneStatus.speeds[j]=0;
					for(int j=0;j<laneStatus.speedxlength.length;j++)
						for(int k=0;k<laneStatus.speedxlength[j].length;k++) laneStatus.speedxlength[j][k]=0;
					laneStatus.counting=0;
					laneStatus.unclassified=0;
					laneStatus.occupancy=0;
					laneStatus.speed=0;
				}

				// Sections get the same resizing and reset as lanes, without setting
				// totalMeasurements or correctMeasurements.
				if(status.lsection.size()<information.lSection.size()) {
					for(int f=status.lsection.size();f<information.lSection.size();f++) {
						EtdStatusLane sectionStatus=new EtdStatusLane();
						sectionStatus.number=information.lSection.get(f).number;
						sectionStatus.lengths=new int[information.lLengthClassification.size()];
						sectionStatus.speeds=new int[information.lSpeedClassification.size()];
						sectionStatus.speedxlength=new int[information.lSpeedClassification.size()][information.lLengthClassification.size()];
						status.lsection.add(sectionStatus);
					}
				} else if(status.lsection.size()>information.lSection.size()) {
					for(int f=status.lsection.size()-1;f>=information.lSection.size();f--) {
						status.lsection.remove(status.lsection.size()-1);
					}
				}
				for(int f=0;f<status.lsection.size();f++) {
					EtdStatusLane sectionStatus=status.lsection.get(f);
					if(sectionStatus.lengths.length!=information.lLengthClassification.size() || sectionStatus.speeds.length!=information.lSpeedClassification.size()) {
						sectionStatus.speedxlength=new int[information.lSpeedClassification.size()][information.lLengthClassification.size()];
					}
					if(sectionStatus.lengths.length!=information.lLengthClassification.size()) sectionStatus.lengths=new int[information.lLengthClassification.size()];
					if(sectionStatus.speeds.length!=information.lSpeedClassification.size()) sectionStatus.speeds=new int[information.lSpeedClassification.size()];
					for(int j=0;j<sectionStatus.lengths.length;j++) sectionStatus.lengths[j]=0;
					for(int j=0;j<sectionStatus.speeds.length;j++) sectionStatus.speeds[j]=0;
					for(int j=0;j<sectionStatus.speedxlength.length;j++)
						for(int k=0;k<sectionStatus.speedxlength[j].length;k++) sectionStatus.speedxlength[j][k]=0;
					sectionStatus.counting=0;
					sectionStatus.unclassified=0;
					sectionStatus.occupancy=0;
					sectionStatus.speed=0;
				}

				// The total is rebuilt from scratch, with its measurement counts equal to the
				// number of configured lanes. Its array sizes serve below as the number of
				// configured speed and length classes.
				status.total=new EtdStatusLane();
				status.total.number=0;
				status.total.totalMeasurements=information.lLane.size();
				status.total.correctMeasurements=information.lLane.size();
				status.total.lengths=new int[information.lLengthClassification.size()];
				status.total.speeds=new int[information.lSpeedClassification.size()];
				status.total.speedxlength=new int[information.lSpeedClassification.size()][information.lLengthClassification.size()];
				for(int j=0;j<status.total.lengths.length;j++) status.total.lengths[j]=0;
				for(int j=0;j<status.total.speeds.length;j++) status.total.speeds[j]=0;
				for(int j=0;j<status.total.speedxlength.length;j++)
					for(int k=0;k<status.total.speedxlength[j].length;k++) status.total.speedxlength[j][k]=0;
				status.total.counting=0;
				status.total.unclassified=0;
				status.total.occupancy=0;
				status.total.speed=0;

				status.setMeasurementTimestamp(Device.getDate(timestampPeriod));
				
				// Speed counts are copied only when the file's lane count equals the configured
				// one or is exactly twice it; any other ratio leaves speeds at zero. Failures are
				// printed so the length step still runs.
				try {
					int nlanes=etdData.getDeviceInformation().lLane.size();
					if(nlanes==file.llaneConfiguration.size()) {
						DIAMOND_Binned binnedSpeed=file.lbinnedSpeed.get(i);
						for(int l=0;l<file.llaneConfiguration.size();l++) {
							// Only bins below the configured speed class count are copied and
							// counted, but the average below weights every bin by its avgSpeed
							// from the speed table.
							int speeds[]=binnedSpeed.valores[l];
							int total=0;
							for(int s=0;s<speeds.length;s++) {
								if(s<status.total.speeds.length) {
									status.llane.get(l).speeds[s]=speeds[s];
									total+=speeds[s];
								}
							}
							float speed=0;
							for(int s=0;s<speeds.length;s++) {
								speed+=speeds[s]*speedBinnedData.bins[s].avgSpeed;
							}
							// Weighted sum over count, divided by 10 and truncated: counts {2,3}
							// with avgSpeed {500,700} give (1000+2100)/5/10 = 62. With no vehicles
							// the speed stays 0.
							if(total>0) status.llane.get(l).speed=(int)(speed/total/10f);
						}
					} else if(nlanes*2==file.llaneConfiguration.size()) {
						// Each lane is merged with the data of its opposite lane
						DIAMOND_Binned binnedSpeed=file.lbinnedSpeed.get(i);
						for(int l=0;l<nlanes;l++) {
							int speeds1[]=binnedSpeed.valores[l];
							// Row of the opposite lane in the file: the configured oppositeLane
							// minus 9 plus the lane count, so with 2 lanes an oppositeLane of 9
							// reads row 2 and 10 reads row 3. A negative index keeps an all-zero
							// array, so the lane gets only its own counts.
							int oppositeLane=etd.getDeviceInformation().lLane.get(l).oppositeLane-9+nlanes;
							int speeds2[]=new int[speeds1.length];
							if(oppositeLane>=0) speeds2=binnedSpeed.valores[oppositeLane];
							int total=0;
							for(int s=0;s<speeds1.length;s++) {
								if(s<status.total.speeds.length) {
									status.llane.get(l).speeds[s]=speeds1[s]+speeds2[s];
									total+=speeds1[s]+speeds2[s];
								}
							}
							float speed=0;
							for(int s=0;s<speeds1.length;s++) {
								speed+=speeds1[s]*speedBinnedData.bins[s].avgSpeed;
								speed+=speeds2[s]*speedBinnedData.bins[s].avgSpeed;
							}
							// Same weighted average as above, over both directions' counts.
							if(total>0) status.llane.get(l).speed=(int)(speed/total/10);
						}
					}
				} catch(Exception e) { e.printStackTrace(); }

				// Length counts, with the same lane-count cases as speeds. Each device bin is
				// added to the class given by its relation, and counting becomes the sum of the
				// bins that landed in a configured class.
				try {
					int nlanes=etdData.getDeviceInformation().lLane.size();
					if(nlanes==file.llaneConfiguration.size()) {
						DIAMOND_Binned binnedLength=file.lbinnedLength.get(i);
						for(int l=0;l<file.llaneConfiguration.size();l++) {
							int total=0;
							int lengths[]=binnedLength.valores[l];
							// The relation table is chosen by the number of bins in the file row;
							// any other count leaves relations null, the lookup then throws, and
							// the catch ends length filling for this period.
							DiamondLengthRelation relations[]=null;
							if(lengths.length==8) relations=lengthRelations8;
							if(lengths.length==9) relations=lengthRelations9;
							if(lengths.length==11) relations=lengthRelations11;
							for(int s=0;s<lengths.length;s++) {
								DiamondLengthRelation relation=getRelation(relations,s);
								// Bins whose class index is not below the configured length class
								// count are dropped from both the class array and counting, e.g.
								// with 2 configured classes only classes 0 and 1 are kept.
								if(relation.lublinClassification<status.total.lengths.length) {
									status.llane.get(l).lengths[relation.lublinClassification]+=lengths[s];
									total+=lengths[s];
								}
							}
							status.llane.get(l).counting=total;
						}
					} else if(nlanes*2==file.llaneConfiguration.size()) {
						DIAMOND_Binned binnedLength=file.lbinnedLength.get(i);
						for(int l=0;l<nlanes;l++) {
							int total=0;
							int lengths1[]=binnedLength.valores[l];
							// Opposite lane row chosen as in the speed step.
							int oppositeLane=etd.getDeviceInformation().lLane.get(l).oppositeLane-9+nlanes;
							int lengths2[]=new int[lengths1.length];
							if(oppositeLane>=0) lengths2=binnedLength.valores[oppositeLane];
							DiamondLengthRelation relations[]=null;
							if(lengths1.length==8) relations=lengthRelations8;
							if(lengths1.length==9) relations=lengthRelations9;
							if(lengths1.length==11) relations=lengthRelations11;
							for(int s=0;s<lengths1.length;s++) {
								DiamondLengthRelation relation=getRelation(relations,s);
								if(relation.lublinClassification<status.total.lengths.length) {
									status.llane.get(l).lengths[relation.lublinClassification]+=lengths1[s]+lengths2[s];
									total+=lengths1[s]+lengths2[s];
								}
							}
							status.llane.get(l).counting=total;
						}
					}
				} catch(Exception e) { e.printStackTrace(); }

				// Run only after lanes hold this period's counts and before the derived figures
				// below, which read the sections and total.
				Shared.setSectionsData(etdData);
				Shared.setTotalData(etdData);
				
				// If the device was marked offline, an online message is logged under the
				// controller's name; a failure to find the controller only prints the exception.
				if(etdData.alarms.alarm_offline>0) {
					String message=art.servers.Shared.getMessage("Etd  online");
					try { art.servers.Shared.println(((ControllerEtd)art.servers.Shared.getDeviceController(etdData.getIdentifier())).getControllerName(),message); } catch(Exception e) { e.printStackTrace(); }
				}
				// A period has just been read from the device, so both alarms are cleared.
				etdData.setAlarm("alarm_offline",false);
				etdData.setAlarm("alarm_invalid",false);
				
				// The last status update is set to the period end, not to the current time.
				etdData.setLastTimestampStatusUpdate(etdData.getDeviceStatus().measurementTimestamp);

				Shared.println(etd.information.name,"3.ANALYSE: period["+i+"] LAST: "+new Date(lastTimestamp).toString()+" PERIOD: "+etdData.getDeviceStatus().getMeasurementTimestamp()+" - DIF: "+(System.currentTimeMillis()-millis));

				int speedLimit=etdData.getDeviceInformation().speedLimit;
				// A configured speed limit of 0 or less falls back to the per-device table in
				// getSpeedLimit.
				if(speedLimit<=0) speedLimit=getSpeedLimit(etd.getIdentifier());
				
				// Trucks are class 1 when there are at most 2 length classes, or classes 3 to 5
				// when there are at least 7; with 3 to 6 classes no trucks are counted.
				for(int l=0;l<etdData.getDeviceStatus().llane.size();l++) {
					EtdStatusLane laneStatus=etdData.getDeviceStatus().llane.get(l);
					int trucks=0; int totalLane=laneStatus.counting;
					for(int j=0;j<laneStatus.lengths.length;j++) {
						if(laneStatus.lengths.length<=2) {
							if(j==1) trucks+=laneStatus.lengths[j];
						} else {
							if(laneStatus.lengths.length>=7) {
								if(j==3 || j==4 || j==5) trucks+=laneStatus.lengths[j];
							}
						}
					}
					// overspeedCars sums classes whose lower limit is at or above the speed limit.
					// maxSpeed is the midpoint of the last non-empty class in list order, since
					// each one overwrites it: classes 50-70 and 70-90 both filled give 80.
					laneStatus.overspeedCars=0;
					for(int k=0;k<laneStatus.speeds.length;k++) {
						if(laneStatus.speeds[k]>0) {
							laneStatus.maxSpeed=((double)etdData.getDeviceInformation().lSpeedClassification.get(k).upperLimit+(double)etdData.getDeviceInformation().lSpeedClassification.get(k).lowerLimit)/2;
							if(etdData.getDeviceInformation().lSpeedClassification.get(k).lowerLimit>=speedLimit) laneStatus.overspeedCars+=laneStatus.speeds[k];
						}
					}
					// Truck share in percent cut to two decimals: 1 truck of 3 vehicles gives
					// 33.333, then 3333 hundredths, then 33.33. With no vehicles the value from
					// the clone is kept.
					if(totalLane>0) {
						laneStatus.heavyTrucks=(float)trucks/(float)totalLane*100; int heavyTrucksHundredths=(int)(laneStatus.heavyTrucks*100); laneStatus.heavyTrucks=(float)heavyTrucksHundredths/100;
					}
					// maxSpeed is truncated to two decimals the same way.
					if(laneStatus.maxSpeed>0) { int maxSpeedHundredths=(int)(laneStatus.maxSpeed*100); laneStatus.maxSpeed=(double)maxSpeedHundredths/100; }
				}
				
				// Sections use the same truck, overspeed, maxSpeed and rounding rules as lanes.
				for(int s=0;s<etdData.getDeviceStatus().lsection.size();s++) {
					EtdStatusLane sectionStatus=etdData.getDeviceStatus().lsection.get(s);
					int trucks=0; int totalSection=sectionStatus.counting;
					for(int j=0;j<sectionStatus.lengths.length;j++) {
						if(sectionStatus.lengths.length<=2) {
							if(j==1) trucks+=sectionStatus.lengths[j];
						} else {
							if(sectionStatus.lengths.length>=7) {
								if(j==3 || j==4 || j==5) trucks+=sectionStatus.lengths[j];
							}
						}
					}
					sectionStatus.overspeedCars=0;
					for(int k=0;k<sectionStatus.speeds.length;k++) {
						if(sectionStatus.speeds[k]>0) {
							sectionStatus.maxSpeed=((double)etdData.getDeviceInformation().lSpeedClassification.get(k).upperLimit+(double)etdData.getDeviceInformation().lSpeedClassification.get(k).lowerLimit)/2;
							if(etdData.getDeviceInformation().lSpeedClassification.get(k).lowerLimit>=speedLimit) sectionStatus.overspeedCars+=sectionStatus.speeds[k];
						}
					}
					if(totalSection>0) { sectionStatus.heavyTrucks=(float)trucks/(float)totalSection*100; int heavyTrucksHundredths=(int)(sectionStatus.heavyTrucks*100); sectionStatus.heavyTrucks=(float)heavyTrucksHundredths/100; }
					if(sectionStatus.maxSpeed>0) { int maxSpeedHundredths=(int)(sectionStatus.maxSpeed*100); sectionStatus.maxSpeed=(double)maxSpeedHundredths/100; }
				}
				
				// The total gets the same rules once more.
				EtdStatusLane totalStatus=etdData.getDeviceStatus().total;
				int trucks=0; int totalCounting=totalStatus.counting;
				for(int j=0;j<totalStatus.lengths.length;j++) {
					if(totalStatus.lengths.length<=2) {
						if(j==1) trucks+=totalStatus.lengths[j];
					} else {
						if(totalStatus.lengths.length>=7) {
							if(j==3 || j==4 || j==5) trucks+=totalStatus.lengths[j];
						}
					}
				}
				totalStatus.overspeedCars=0;
				for(int k=0;k<totalStatus.speeds.length;k++) {
					if(totalStatus.speeds[k]>0) {
						totalStatus.maxSpeed=((double)etdData.getDeviceInformation().lSpeedClassification.get(k).upperLimit+(double)etdData.getDeviceInformation().lSpeedClassification.get(k).lowerLimit)/2;
						if(etdData.getDeviceInformation().lSpeedClassification.get(k).lowerLimit>=speedLimit) totalStatus.overspeedCars+=totalStatus.speeds[k];
					}
				}
				if(totalCounting>0) {
					totalStatus.heavyTrucks=(float)trucks/(float)totalCounting*100; int heavyTrucksHundredths=(int)(totalStatus.heavyTrucks*100); totalStatus.heavyTrucks=(float)heavyTrucksHundredths/100;
				}
				if(totalStatus.maxSpeed>0) { int maxSpeedHundredths=(int)(totalStatus.maxSpeed*100); totalStatus.maxSpeed=(double)maxSpeedHundredths/100; }

				Shared.println(etd.information.name,"4.ANALYSE: period["+i+"] LAST: "+new Date(lastTimestamp).toString()+" PERIOD: "+etdData.getDeviceStatus().getMeasurementTimestamp()+" - DIF: "+(System.currentTimeMillis()-millis)+" - "+new Date(etdoriginal.getLastTimestampStatusUpdate())+" - "+new Date(etdData.getLastTimestampStatusUpdate()));

				// Pushes the finished period to the shared model against the stored device.
				Shared.model.updateDevice(etdoriginal,etdData);

				Shared.println(etd.information.name,"5.ANALYSE: period["+i+"] LAST: "+new Date(lastTimestamp).toString()+" PERIOD: "+etdData.getDeviceStatus().getMeasurementTimestamp()+" - DIF: "+(System.currentTimeMillis()-millis)+" - "+new Date(etdoriginal.getLastTimestampStatusUpdate())+" - "+new Date(etdData.getLastTimestampStatusUpdate()));
				// Set only after a successful update, so a period that throws earlier does not
				// change the result.
				delete=true;
				
				}
			
			} catch(Exception e) { e.printStackTrace(); }
		}
		
		// No period was newer than the stored data, yet the file was read, so the template etd is
		// pushed with the offline and invalid alarms cleared.
		if(delete==false) {
			if(etd.alarms.alarm_offline>0) {
				String message=art.servers.Shared.getMessage("Etd online");
				art.servers.Shared.println(((ControllerEtd)art.servers.Shared.getDeviceController(etd.getIdentifier())).getControllerName(),message);
			}
			etd.setAlarm("alarm_offline",false);
			etd.setAlarm("alarm_invalid",false);

			Shared.model.updateDevice(etdoriginal,etd);
		}
		
		// Whatever the loop did, the controller's error count is reset to 0 and logged; any
		// failure here is ignored.
		try {
			((ControllerEtd)art.servers.Shared.getDeviceController(etd.getIdentifier())).errorsNumber=0;
			String message="Errors=0";
			art.servers.Shared.println(((ControllerEtd)art.servers.Shared.getDeviceController(etd.getIdentifier())).getControllerName(),message);
		} catch(Exception e) {
		}
		
		return delete;
	}

	// Maps the device length bins to the classification indexes
	private static DiamondLengthRelation[] createLengthRelations8() {
		// Eight device bins: bins 0 to 5 map one-to-one to classes 0 to 5, and bins 6 and 7 both
		// go to class 6. Only entries 0 to 6 get bins, and getRelation finds every bin 0 to 7
		// among them before reaching entry 7.
		DiamondLengthRelation result[]=new DiamondLengthRelation[8];
		for(int i=0;i<result.length;i++) {
			result[i]=new DiamondLengthRelation();
			if(i==0) { result[i].lublinClassification=0; result[i].realBins=new int[1]; result[i].realBins[0]=0; }
			else if(i==1) { result[i].lublinClassification=1; result[i].realBins=new int[1]; result[i].realBins[0]=1; }
			else if(i==2) { result[i].lublinClassification=2; result[i].realBins=new int[1]; result[i].realBins[0]=2; }
			else if(i==3) { result[i].lublinClassification=3; result[i].realBins=new int[1]; result[i].realBins[0]=3; }
			else if(i==4) { result[i].lublinClassification=4; result[i].realBins=new int[1]; result[i].realBins[0]=4; }
			else if(i==5) { result[i].lublinClassification=5; result[i].realBins=new int[1]; result[i].realBins[0]=5; }
			else if(i==6) { result[i].lublinClassification=6; result[i].realBins=new int[2]; result[i].realBins[0]=6; result[i].realBins[1]=7; }
		}
		return result;
	}
	
	private static DiamondLengthRelation[] createLengthRelations9() {
		// Nine device bins: bin 1 goes to class 0, bins 0 and 2 to class 1, bins 3 to 6 to classes
		// 2 to 5, and bins 7 and 8 to class 6. Entries 7 and 8 get no bins and are never reached
		// for bins 0 to 8.
		DiamondLengthRelation result[]=new DiamondLengthRelation[9];
		for(int i=0;i<result.length;i++) {
			result[i]=new DiamondLengthRelation();
			if(i==0) { result[i].lublinClassification=0; result[i].realBins=new int[1]; result[i].realBins[0]=1; }
			else if(i==1) { result[i].lublinClassification=1; result[i].realBins=new int[2]; result[i].realBins[0]=0; result[i].realBins[1]=2; }
			else if(i==2) { result[i].lublinClassification=2; result[i].realBins=new int[1]; result[i].realBins[0]=3; }
			else if(i==3) { result[i].lublinClassification=3; result[i].realBins=new int[1]; result[i].realBins[0]=4; }
			else if(i==4) { result[i].lublinClassification=4; result[i].realBins=new int[1]; result[i].realBins[0]=5; }
			else if(i==5) { result[i].lublinClassification=5; result[i].realBins=new int[1]; result[i].realBins[0]=6; }
			else if(i==6) { result[i].lublinClassification=6; result[i].realBins=new int[2]; result[i].realBins[0]=7; result[i].realBins[1]=8; }
		}
		return result;
	}
	
	private static DiamondLengthRelation[] createLengthRelations11() {
		// Eleven device bins folded into seven classes: 0 to class 0, 1 and 2 to class 1, 3 to
		// class 2, 4 and 5 to class 3, 6 to class 4, 7 and 8 to class 5, 9 and 10 to class 6. The
		// array has 8 entries, and entries 0 to 6 cover all eleven bins.
		DiamondLengthRelation result[]=new DiamondLengthRelation[8];
		for(int i=0;i<result.length;i++) {
			result[i]=new DiamondLengthRelation();
			if(i==0) { result[i].lublinClassification=0; result[i].realBins=new int[1]; result[i].realBins[0]=0; }
			else if(i==1) { result[i].lublinClassification=1; result[i].realBins=new int[2]; result[i].realBins[0]=1; result[i].realBins[1]=2; }
			else if(i==2) { result[i].lublinClassification=2; result[i].realBins=new int[1]; result[i].realBins[0]=3; }
			else if(i==3) { result[i].lublinClassification=3; result[i].realBins=new int[2]; result[i].realBins[0]=4; result[i].realBins[1]=5; }
			else if(i==4) { result[i].lublinClassification=4; result[i].realBins=new int[1]; result[i].realBins[0]=6; }
			else if(i==5) { result[i].lublinClassification=5; result[i].realBins=new int[2]; result[i].realBins[0]=7; result[i].realBins[1]=8; }
			else if(i==6) { result[i].lublinClassification=6; result[i].realBins=new int[2]; result[i].realBins[0]=9; result[i].realBins[1]=10; }
		}
		return result;
	}
	
	private static DiamondLengthRelation getRelation(DiamondLengthRelation relations[],int bin) {
		// Linear search returning the first relation whose realBins holds the bin, or null if none
		// does; entries are scanned in order, so a bin is matched by the lowest entry listing it.
		for(int i=0;i<relations.length;i++) {
			for(int j=0;j<relations[i].realBins.length;j++) {
				if(relations[i].realBins[j]==bin) return relations[i];
			}
		}
		return null;
	}

	private static boolean isVehicleDetection(String response) {
		// A detection line starts with '*' or a digit and contains a colon, e.g. "*1: ..." or "2:
		// ..."; an empty or null string throws inside the try and counts as not a detection.
		try {
			int firstChar=response.charAt(0);
			if((firstChar=='*' || (firstChar>='0' && firstChar<='9')) && response.indexOf(":")>-1) return true;
		} catch(Exception e) { }
		return false;
	}
	
	private static int getSpeedLimit(String etdIdentifier) {
		// Fallback speed limits for specific device identifiers, compared ignoring case; any other
		// identifier, or a null one whose call throws, gets 70.
		try {
			if(etdIdentifier.equalsIgnoreCase("etd-krzewica-1")) return 90;
			if(etdIdentifier.equalsIgnoreCase("etd-terespol-1")) return 90;
			if(etdIdentifier.equalsIgnoreCase("etd-wólkaokopska-1")) return 70;
			if(etdIdentifier.equalsIgnoreCase("etd-żyrzyn-1")) return 70;
			if(etdIdentifier.equalsIgnoreCase("etd-piaski-1")) return 50;
			if(etdIdentifier.equalsIgnoreCase("etd-łopienniknadrzeczny-1")) return 50;
			if(etdIdentifier.equalsIgnoreCase("etd-izbica-1")) return 50;
			if(etdIdentifier.equalsIgnoreCase("etd-łabuniereforma-1")) return 50;
			if(etdIdentifier.equalsIgnoreCase("etd-polanówka-1")) return 50;
			if(etdIdentifier.equalsIgnoreCase("etd-hrebenne-1")) return 70;
			if(etdIdentifier.equalsIgnoreCase("etd-międzyrzecpodlaski-1")) return 100;
			if(etdIdentifier.equalsIgnoreCase("etd-radzyńpodlaski-1")) return 90;
			if(etdIdentifier.equalsIgnoreCase("etd-sobieszyn-1")) return 70;
			if(etdIdentifier.equalsIgnoreCase("etd-annopol-1")) return 70;
			if(etdIdentifier.equalsIgnoreCase("etd-szczebrzeszyn-1")) return 70;
			if(etdIdentifier.equalsIgnoreCase("etd-miączyn-1")) return 70;
			if(etdIdentifier.equalsIgnoreCase("etd-łęczna-1")) return 70;
			if(etdIdentifier.equalsIgnoreCase("etd-włodawa-1")) return 50;
			if(etdIdentifier.equalsIgnoreCase("etd-wisznice-1")) return 70;
			if(etdIdentifier.equalsIgnoreCase("etd-sławatycze-1")) return 50;
			if(etdIdentifier.equalsIgnoreCase("etd-staraprawda-1")) return 60;
			return 70;
		} catch(Exception e) { e.printStackTrace(); }
		return 70;
	}
	
}
